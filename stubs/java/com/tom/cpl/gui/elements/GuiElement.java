/*
 * Stand-in for CPL's GuiElement: something a frame draws and clicks, within its bounds.
 */
package com.tom.cpl.gui.elements;

import com.tom.cpl.gui.IGui;
import com.tom.cpl.gui.MouseEvent;
import com.tom.cpl.math.Box;

public abstract class GuiElement {
    protected final IGui gui;
    protected Box bounds = new Box(0, 0, 0, 0);
    protected boolean visible = true;
    protected boolean enabled = true;

    protected GuiElement(IGui gui) {
        this.gui = gui;
    }

    public void setBounds(Box bounds) {
        this.bounds = bounds;
    }

    public Box getBounds() {
        return bounds;
    }

    public abstract void draw(MouseEvent event, float partialTicks);

    public void mouseClick(MouseEvent event) {
    }
}
