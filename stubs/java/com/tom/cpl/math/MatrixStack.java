/*
 * Stand-in for CPL's MatrixStack: the current JOML matrix of CPM's render.
 */
package com.tom.cpl.math;

import org.joml.Matrix4f;

public class MatrixStack {
    private final Matrix4f last = new Matrix4f();

    public void scale(float x, float y, float z) {
        last.scale(x, y, z);
    }

    public Matrix4f last() {
        return last;
    }
}
