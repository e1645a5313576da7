/*
 * Stand-in for CPM's model editor: a menu bar along the top left.
 */
package com.tom.cpm.shared.editor.gui;

import com.tom.cpl.gui.Frame;
import com.tom.cpl.gui.IGui;
import com.tom.cpl.gui.elements.Label;
import com.tom.cpl.math.Box;

public class EditorGui extends Frame {
    public EditorGui(IGui gui) {
        super(gui);
    }

    @Override
    public void initFrame(int width, int height) {
        Label menu = new Label(gui, "File   Edit   Display   Effects   Animation");
        menu.setBounds(new Box(4, 4, width / 2, 12));
        addElement(menu);
    }
}
