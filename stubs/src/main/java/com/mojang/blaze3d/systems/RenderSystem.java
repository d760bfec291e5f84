// A stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem, written for this mod's tests; not Minecraft itself.
package com.mojang.blaze3d.systems;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

/** There is no GL context on the stand-in: render calls are queued and never run, and GL work refuses to start. */
public class RenderSystem {
    public static final List<Runnable> QUEUED = new ArrayList<>();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    public static boolean isOnRenderThreadOrInit() { return false; }
    public static void recordRenderCall(Runnable call) { synchronized (QUEUED) { QUEUED.add(call); } }
    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }
    public static void assertGl() { throw new IllegalStateException("no GL context on the stand-in"); }
}
