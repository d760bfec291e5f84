// A stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat, written for this mod's tests; not Minecraft itself.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat("position"), POSITION_COLOR = new VertexFormat("position_color"),
            NEW_ENTITY = new VertexFormat("new_entity");
}
