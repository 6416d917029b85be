// Stand-in for Minecraft (not served by any registry): a stack of model transforms (joml matrices) that renderers push, move, turn, scale and pop.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose());
    }

    /** One transform: position matrix and the normal matrix that goes with it. */
    public static final class Pose {
        private final Matrix4f pose = new Matrix4f();
        private final Matrix3f normal = new Matrix3f();

        public void set(Pose other) {
            pose.set(other.pose);
            normal.set(other.normal);
        }

        /** Host: where the point lands after this transform. */
        public Vector3f transform(float x, float y, float z) {
            return pose.transformPosition(x, y, z, new Vector3f());
        }
    }

    public void pushPose() {
        Pose copy = new Pose();
        copy.set(stack.peek());
        stack.push(copy);
    }

    public void popPose() {
        if (stack.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.pop();
    }

    public Pose last() {
        return stack.peek();
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void rotate(Quaternionf rotation) {
        last().pose.rotate(rotation);
        last().normal.rotate(rotation);
    }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        last().normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
    }
}
