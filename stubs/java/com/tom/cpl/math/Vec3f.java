/*
 * Stand-in for CPL's Vec3f: three floats.
 */
package com.tom.cpl.math;

public class Vec3f {
    public float x, y, z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
