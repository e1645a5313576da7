/*
 * Stand-in for CPL's MouseEvent: where the mouse is, and whether an element took the event.
 */
package com.tom.cpl.gui;

import com.tom.cpl.math.Box;

public class MouseEvent {
    public final int x, y;
    private boolean consumed;

    public MouseEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean isHovered(Box b) {
        return x >= b.x && y >= b.y && x < b.x + b.w && y < b.y + b.h;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void consume() {
        consumed = true;
    }
}
