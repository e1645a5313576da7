/*
 * Stand-in for CPM's gesture menu: a column of gesture names at the left.
 */
package com.tom.cpm.shared.gui;

import com.tom.cpl.gui.Frame;
import com.tom.cpl.gui.IGui;
import com.tom.cpl.gui.elements.Label;
import com.tom.cpl.math.Box;

public class GestureGui extends Frame {
    public GestureGui(IGui gui) {
        super(gui);
    }

    @Override
    public void initFrame(int width, int height) {
        String[] gestures = {"Gestures", "Wave", "Point", "Sit", "Dance"};
        for (int i = 0; i < gestures.length; i++) {
            Label l = new Label(gui, gestures[i]);
            l.setBounds(new Box(10, 10 + i * 20, 100, 16));
            addElement(l);
        }
    }
}
