// A stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat, written for this mod's tests; not Minecraft itself.
package com.mojang.blaze3d.vertex;

/** What each vertex carries, by name only; nothing is laid out. */
public class VertexFormat {
    public final String name;

    public VertexFormat(String name) { this.name = name; }

    /** How vertices make up shapes. */
    public enum Mode { TRIANGLES, QUADS }
}
