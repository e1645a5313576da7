/*
 * Stand-in for CPM's SelfRenderer: its RenderCollector keeps the pose stack of a submission and
 * the matrix of everything submitted.
 */
package com.tom.cpm.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class SelfRenderer {
    public static class RenderCollector {
        private final PoseStack pose = new PoseStack();
        public final List<Matrix4f> submitted = new ArrayList<>();

        public PoseStack pose() {
            return pose;
        }

        /** Submits with the current pose. */
        public void submit() {
            submitted.add(new Matrix4f(pose.last()));
        }
    }
}
