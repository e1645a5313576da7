/*
 * Stand-in for CPL's Rotation: x, y and z angles in radians.
 */
package com.tom.cpl.math;

public class Rotation {
    public float x, y, z;

    /** The angles as a vector, in degrees when deg is true, else in radians. */
    public Vec3f asVec3f(boolean deg) {
        float k = deg ? (float) (180 / Math.PI) : 1;
        return new Vec3f(x * k, y * k, z * k);
    }
}
