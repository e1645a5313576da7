/*
 * Is a CPM GUI element that reads FluidSetting on every draw and flips it on click, so the shown
 * state always matches the stored one. The constructor builds one tooltip with an extra note when
 * the switch may do nothing, and two static factories size and place the element, taller in the
 * gesture menu than in the editor.
 */
package com.garneto.cpmfa.core;

import com.garneto.cpmfa.CpmFaCompat;
import com.tom.cpl.gui.Frame;
import com.tom.cpl.gui.IGui;
import com.tom.cpl.gui.MouseEvent;
import com.tom.cpl.gui.elements.GuiElement;
import com.tom.cpl.gui.elements.Tooltip;
import com.tom.cpl.math.Box;

import net.minecraft.client.resources.language.I18n;

/**
 * The fluid animations switch, shown in CPM's gesture menu and in the
 * advanced editor. It draws a coloured box, green when on and red when off,
 * with a logo or a red cross and the current state written out.
 */
public final class FluidToggle extends GuiElement {

    /** On: green shades. */
    private static final int ON_FILL = 0xFF1F7A3A;
    private static final int ON_HOVER = 0xFF289A4A;
    private static final int ON_EDGE = 0xFF7CFFA4;

    /** Off: red shades. */
    private static final int OFF_FILL = 0xFF7A1F24;
    private static final int OFF_HOVER = 0xFF9A2830;
    private static final int OFF_EDGE = 0xFFFF8A8A;

    /** Drop shadow under the box. */
    private static final int SHADOW = 0x99000000;

    private final Tooltip tooltip;
    private final boolean compact;

    private FluidToggle(IGui gui, Frame frame, boolean compact) {
        super(gui);
        this.compact = compact;
        // Each note is appended after a single backslash character; only the first matching reason
        // is added, checked in the order old CPM, no EMF, OFF unsupported.
        String tt = I18n.get("cpmfacompat.toggle.tooltip");
        if (CpmFaCompat.cpmTooOld()) {
            tt += "\\" + I18n.get("cpmfacompat.toggle.old_cpm");
        } else if (!CpmFaCompat.emfReady()) {
            tt += "\\" + I18n.get("cpmfacompat.toggle.no_emf");
        } else if (!CpmFaCompat.offSupported()) {
            tt += "\\" + I18n.get("cpmfacompat.toggle.off_unavailable");
        }
        // Extra note on the editor button.
        if (compact) {
            tt += "\\" + I18n.get("cpmfacompat.toggle.editor_note");
        }
        this.tooltip = new Tooltip(frame, tt);
    }

    /**
     * Add the switch to the gesture menu, centred near the top but never
     * further left than x 116.
     */
    public static void addToGestures(Frame frame, int xSize, int ySize) {
        IGui gui = frame.getGui();
        FluidToggle t = new FluidToggle(gui, frame, false);
        int w = t.preferredWidth();
        int h = 24;
        // Example: with xSize 200 and w 120 the centred x is 100 - 60 = 40, raised to 116; with
        // xSize 400 it is 200 - 60 = 140.
        t.setBounds(new Box(Math.max(116, xSize / 2 - w / 2), 8, w, h));
        frame.addElement(t);
    }

    /**
     * Add the switch to the advanced editor, at its top-right corner.
     */
    public static void addToEditor(Frame frame, int xSize, int ySize) {
        IGui gui = frame.getGui();
        FluidToggle t = new FluidToggle(gui, frame, true);
        int w = t.preferredWidth();
        // The right edge sits 2 px inside the frame: with xSize 300 and w 120 the box starts at x
        // 178.
        t.setBounds(new Box(xSize - w - 2, 1, w, 18));
        frame.addElement(t);
    }

    private String title() {
        return I18n.get("cpmfacompat.toggle.title");
    }

    private String state() {
        return I18n.get(FluidSetting.isOn() ? "cpmfacompat.toggle.on" : "cpmfacompat.toggle.off");
    }

    private int preferredWidth() {
        int stateW = Math.max(gui.textWidth(I18n.get("cpmfacompat.toggle.on")),
                gui.textWidth(I18n.get("cpmfacompat.toggle.off")));
        // 28 px covers the 5 px inset, 14 px icon and 7 px gap before the text, plus 2 spare;
        // using the wider state label keeps the box from resizing when the state flips.
        return 28 + gui.textWidth(title() + ": ") + stateW + 10;
    }

    @Override
    public void draw(MouseEvent event, float partialTicks) {
        boolean on = FluidSetting.isOn();
        boolean hover = event.isHovered(bounds);
        if (hover) {
            tooltip.set();
        }

        int x = bounds.x, y = bounds.y, w = bounds.w, h = bounds.h;
        // Drawn back to front: shadow, then the edge colour over the whole box, then the fill
        // inset by 1 px, which leaves a 1 px border.
        gui.drawBox(x + 2, y + 2, w, h, SHADOW);
        gui.drawBox(x, y, w, h, on ? ON_EDGE : OFF_EDGE);
        gui.drawBox(x + 1, y + 1, w - 2, h - 2,
                on ? (hover ? ON_HOVER : ON_FILL) : (hover ? OFF_HOVER : OFF_FILL));

        // Icon in a small white-framed dark square: CPM's editor logo when on,
        // a red cross when off.
        int bs = 14;
        int bx = x + 5, by = y + (h - bs) / 2;
        gui.drawBox(bx, by, bs, bs, 0xFFFFFFFF);
        gui.drawBox(bx + 1, by + 1, bs - 2, bs - 2, 0xFF141414);
        if (on) {
            gui.drawTexture(bx - 1, by - 1, 16, 16, 32, 0, "editor", ON_EDGE);
        } else {
            // Red X drawn from 2x1 boxes along both diagonals.
            for (int i = 0; i < bs - 6; i++) {
                gui.drawBox(bx + 3 + i, by + 3 + i, 2, 1, 0xFFFF6B6B);
                gui.drawBox(bx + bs - 5 - i, by + 3 + i, 2, 1, 0xFFFF6B6B);
            }
        }

        String title = title() + ": ";
        int tx = bx + bs + 7, ty = y + h / 2 - 4;
        gui.drawText(tx, ty, title, 0xFFFFFFFF);
        gui.drawText(tx + gui.textWidth(title), ty, state(), on ? 0xFFB8FFCB : 0xFFFFC2C2);
    }

    @Override
    public void mouseClick(MouseEvent event) {
        // A click already taken, or one on a hidden or disabled switch, is ignored; consuming it
        // afterwards keeps other elements from handling it.
        if (event.isConsumed() || !visible || !enabled) return;
        if (event.isHovered(bounds)) {
            FluidSetting.toggle();
            event.consume();
        }
    }
}
