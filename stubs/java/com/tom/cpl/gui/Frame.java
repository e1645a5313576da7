/*
 * Stand-in for CPL's Frame, a screen of CPM: initFrame lays it out, draw paints its background,
 * its elements and then the tooltip an element set, mouseClick passes a click to its elements.
 */
package com.tom.cpl.gui;

import com.tom.cpl.gui.elements.GuiElement;
import com.tom.cpl.gui.elements.Tooltip;

import java.util.ArrayList;
import java.util.List;

public abstract class Frame {
    protected final IGui gui;
    private final List<GuiElement> elements = new ArrayList<>();
    private Tooltip tooltip;

    protected Frame(IGui gui) {
        this.gui = gui;
    }

    public abstract void initFrame(int width, int height);

    public IGui getGui() {
        return gui;
    }

    public void addElement(GuiElement element) {
        elements.add(element);
    }

    public List<GuiElement> getElements() {
        return elements;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** The tooltip set during the last draw, or null. */
    public Tooltip getTooltip() {
        return tooltip;
    }

    public void draw(MouseEvent event, float partialTicks, int width, int height) {
        tooltip = null;
        gui.drawBox(0, 0, width, height, 0xFF2B2B2B);
        for (GuiElement e : elements) e.draw(event, partialTicks);
        if (tooltip == null) return;
        int w = 0;
        for (String line : tooltip.lines()) w = Math.max(w, gui.textWidth(line));
        int x = Math.min(event.x + 8, width - w - 8), y = event.y + 12, h = tooltip.lines().size() * 11 + 6;
        gui.drawBox(x, y, w + 8, h, 0xF0100010);
        for (int i = 0; i < tooltip.lines().size(); i++) gui.drawText(x + 4, y + 4 + i * 11, tooltip.lines().get(i), 0xFFFFFFFF);
    }

    public void mouseClick(MouseEvent event) {
        for (GuiElement e : elements) e.mouseClick(event);
    }
}
