/*
 * Stand-in for CPL's Box: a rectangle on screen.
 */
package com.tom.cpl.math;

public class Box {
    public int x, y, w, h;

    public Box(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    @Override
    public String toString() {
        return "Box[x=" + x + ", y=" + y + ", w=" + w + ", h=" + h + "]";
    }
}
