/*
 * The fluid animations switch that the GUI mixins add to CPM's gesture menu and editor: where it
 * sits, what a click does to the setting kept in CPM's config, and the notes its tooltip carries.
 */
package com.garneto.cpmfa.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garneto.cpmfa.TestHost;
import com.tom.cpl.gui.Frame;
import com.tom.cpl.gui.IGui;
import com.tom.cpl.gui.MouseEvent;
import com.tom.cpl.math.Box;
import com.tom.cpm.shared.config.ModConfig;
import com.tom.cpm.shared.editor.gui.EditorGui;
import com.tom.cpm.shared.gui.GestureGui;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.resources.language.I18n;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test starts from a deleted cpm.json, cleared caches and the hook adapter. The switch is
 * found as the last element of a freshly laid-out frame, and the tooltip is read by drawing with
 * the mouse over the switch.
 */
class SwitchTest {
    /**
     * The path is built when the test instance is created, so standin.configDir must already be
     * set by then.
     */
    private final Path config = Path.of(System.getProperty("standin.configDir"), "cpm.json");

    @BeforeEach
    void freshStart() throws Exception {
        // Deleting the file and then clearing the caches makes the setting start from its default.
        // bridge(10) makes the tooltip see the hook adapter.
        Files.deleteIfExists(config);
        restart();
        TestHost.bridge(10);
    }

    @AfterEach
    void restore() {
        System.clearProperty("cpmfacompat.internal.cpmTooOld");
        System.clearProperty("standin.emfPauseConditions");
    }

    /** As after a restart: the setting and CPM's config are read from the file again. */
    private static void restart() throws ReflectiveOperationException {
        // Both fields are static, hence set(null, null). Nulling them makes the next read load
        // cpm.json again.
        for (Field f : new Field[] {FluidSetting.class.getDeclaredField("cached"), ModConfig.class.getDeclaredField("common")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Opens a frame as CPM does; the switch is the element the mixin added last. */
    private static FluidToggle open(Frame frame, int width, int height) {
        frame.initFrame(width, height);
        // assertInstanceOf returns the element already cast, so callers get the FluidToggle
        // directly.
        return assertInstanceOf(FluidToggle.class, frame.getElements().get(frame.getElements().size() - 1));
    }

    private static MouseEvent on(Box b) {
        // Integer centre of the box: for example, x 180 and w 40 give 200.
        return new MouseEvent(b.x + b.w / 2, b.y + b.h / 2);
    }

    /** The tooltip lines shown while the mouse is on the switch. */
    private static List<String> tooltip(Frame frame) {
        Box b = open(frame, 480, 270).getBounds();
        // Frame.draw clears the tooltip before drawing its elements. The lines read here are
        // therefore the ones the switch set during this draw.
        frame.draw(on(b), 0, 480, 270);
        return frame.getTooltip().lines();
    }

    @Test
    void gestureMenuSwitchFlipsTheSettingKeptInCpmsConfig() throws Exception {
        GestureGui frame = new GestureGui(new IGui(400, 240));
        Box b = open(frame, 400, 240).getBounds();
        // At width 400 the switch is centred, with y 8 and height 24. At width 200 its x is
        // expected to be 116. The setting starts ON.
        assertEquals(List.of(200 - b.w / 2, 8, 24), List.of(b.x, b.y, b.h));
        assertEquals(116, open(new GestureGui(new IGui(200, 240)), 200, 240).getBounds().x);
        assertTrue(FluidSetting.isOn());

        frame.mouseClick(on(b));
        assertFalse(FluidSetting.isOn());
        // The click must turn the setting OFF and write it to cpm.json. Reading it back after a
        // restart proves the value comes from the file.
        assertTrue(Files.readString(config).contains("\"cpmfacompat_fluidAnimations\":false"));
        restart();
        assertFalse(FluidSetting.isOn());
    }

    @Test
    void editorSwitchSitsTopRightWithTheEditorNote() {
        EditorGui frame = new EditorGui(new IGui(480, 270));
        Box b = open(frame, 480, 270).getBounds();
        // In the editor, the switch sits 2 pixels from the right edge, at y 1 and height 18. Its
        // tooltip has three lines, ending with the editor note.
        assertEquals(List.of(480 - b.w - 2, 1, 18), List.of(b.x, b.y, b.h));
        List<String> lines = tooltip(new EditorGui(new IGui(480, 270)));
        assertEquals(List.of(3, I18n.get("cpmfacompat.toggle.editor_note")), List.of(lines.size(), last(lines)));
    }

    @Test
    void clicksBesideTheSwitchOrAlreadyTakenChangeNothing() {
        GestureGui frame = new GestureGui(new IGui(400, 240));
        Box b = open(frame, 400, 240).getBounds();
        // x = b.x - 1 is just outside the box, because isHovered counts b.x as inside. This click
        // and the already-consumed one must both leave the setting ON. A fresh click on the switch
        // must consume its event.
        frame.mouseClick(new MouseEvent(b.x - 1, b.y));
        MouseEvent taken = on(b);
        taken.consume();
        frame.mouseClick(taken);
        assertTrue(FluidSetting.isOn());
        MouseEvent click = on(b);
        frame.mouseClick(click);
        assertTrue(click.isConsumed());
    }

    @Test
    void tooltipSaysWhyTheSwitchMayDoNothing() {
        // With the hook adapter the tooltip has two lines and no note.
        assertEquals(2, tooltip(new GestureGui(new IGui(480, 270))).size());

        // API 9 leaves no adapter, so the no_emf note is shown.
        TestHost.bridge(9);
        assertEquals(I18n.get("cpmfacompat.toggle.no_emf"), last(tooltip(new GestureGui(new IGui(480, 270)))));

        System.setProperty("standin.emfPauseConditions", "false");
        TestHost.bridge(7);
        // The legacy adapter without pause conditions cannot turn EMF off, so the off_unavailable
        // note is shown.
        assertEquals(I18n.get("cpmfacompat.toggle.off_unavailable"), last(tooltip(new GestureGui(new IGui(480, 270)))));

        System.setProperty("cpmfacompat.internal.cpmTooOld", "true");
        // Pause conditions are still missing here, so the old_cpm note takes precedence over
        // off_unavailable.
        assertEquals(I18n.get("cpmfacompat.toggle.old_cpm"), last(tooltip(new GestureGui(new IGui(480, 270)))));
    }

    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }
}
