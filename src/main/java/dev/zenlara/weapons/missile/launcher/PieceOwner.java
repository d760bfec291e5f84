package dev.zenlara.weapons.missile.launcher;

/**
 * Marker interface.
 */
public interface PieceOwner {}
