/*
 * Stand-in for CPM's model element: its rotation.
 */
package com.tom.cpm.shared.model;

import com.tom.cpl.math.Rotation;

public class RenderedCube {
    private final Rotation rot = new Rotation();

    public Rotation getRot() {
        return rot;
    }
}
