/*
 * Stand-in for CPL's Label: a line of text.
 */
package com.tom.cpl.gui.elements;

import com.tom.cpl.gui.IGui;
import com.tom.cpl.gui.MouseEvent;

public class Label extends GuiElement {
    private final String text;

    public Label(IGui gui, String text) {
        super(gui);
        this.text = text;
    }

    @Override
    public void draw(MouseEvent event, float partialTicks) {
        gui.drawText(bounds.x, bounds.y, text, 0xFFFFFFFF);
    }
}
