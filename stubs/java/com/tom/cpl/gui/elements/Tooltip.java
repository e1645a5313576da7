/*
 * Stand-in for CPL's Tooltip: text whose lines are split at a backslash, shown by its frame once an
 * element sets it during a draw.
 */
package com.tom.cpl.gui.elements;

import com.tom.cpl.gui.Frame;

import java.util.List;

public class Tooltip {
    private final Frame frame;
    private final List<String> lines;

    public Tooltip(Frame frame, String text) {
        this.frame = frame;
        this.lines = List.of(text.split("\\\\"));
    }

    public void set() {
        frame.setTooltip(this);
    }

    public List<String> lines() {
        return lines;
    }
}
