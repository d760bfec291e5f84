// A stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack, written for this mod's tests; not Minecraft itself.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;
        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
    }

    public void pushPose() { Pose p = last(); poses.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal))); }
    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("popPose with nothing pushed");
        poses.removeLast();
    }
    public Pose last() { return poses.getLast(); }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }
    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        if (x == y && y == z) { if (x < 0) p.normal.scale(-1); }
        else p.normal.scale(1 / x, 1 / y, 1 / z);
    }
    public void mulPose(Quaternionf q) { last().pose.rotate(q); last().normal.rotate(q); }
    public void mulPose(Matrix4f m) { last().pose.mul(m); last().normal.mul(m.normal(new Matrix3f())); }
    public void rotateAround(Quaternionf q, float x, float y, float z) { last().pose.rotateAround(q, x, y, z); last().normal.rotate(q); }
}
