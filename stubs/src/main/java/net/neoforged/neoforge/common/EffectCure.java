// A stand-in for NeoForge's net.neoforged.neoforge.common.EffectCure, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.common;

/** A named way of curing mob effects (milk, for one). */
public record EffectCure(String name) {}
