/*
 * Holds the mod-wide state that the loader-specific entry points drive in order: init stores the
 * platform, clientSetup decides whether bridging should happen, and bridgeEmf resolves the EMF
 * adapter that the rest of the code reads through adapter(), emfReady() and offSupported().
 * Platform and adapter live in volatile static fields, so readers on other threads see the latest
 * assignment. Optional checks switched on by system properties log whether the mixins and the
 * adapter are in place.
 */
package com.garneto.cpmfa;

import com.mojang.logging.LogUtils;
import com.garneto.cpmfa.core.CpmVersionGuard;
import com.garneto.cpmfa.emf.EmfAdapter;
import com.garneto.cpmfa.emf.EmfAdapters;
import com.garneto.cpmfa.platform.Platform;

import java.lang.reflect.Method;

import org.slf4j.Logger;

/**
 * Shared state and helpers for the modloader-specific entry points.
 *
 * <p>EMF classes are referenced only through the adapter selected by
 * {@link EmfAdapters#select()}, so this code loads and runs without Entity
 * Model Features installed (the switch stays visible but idle).
 */
public final class CpmFaCompat {

    public static final String MOD_ID = "cpmfacompat";
    public static final Logger LOG = LogUtils.getLogger();

    public static final String EMF = "entity_model_features";

    /**
     * Read once when the class initialises, so setting the property later has no effect.
     */
    private static final boolean SELFTEST = Boolean.getBoolean("cpmfacompat.selftest");

    private static final String AUTOTEST = "com.garneto.cpmfa.dev.AutoTest";

    private static volatile Platform platform;
    private static volatile EmfAdapter adapter;

    private CpmFaCompat() {
    }

    /**
     * Store the platform abstraction and, if {@code -Dcpmfacompat.autotest}
     * is positive, start the dev auto test.
     */
    public static void init(Platform p) {
        platform = p;
        // Integer.getInteger falls back to 0 when the property is absent or not a number, so
        // -Dcpmfacompat.autotest=1 starts the test while 0 or a text value does not.
        if (Integer.getInteger("cpmfacompat.autotest", 0) > 0) {
            startAutoTest();
        }
    }

    /**
     * Runs the selftest if enabled and logs why the bridge idles, if it does.
     * Returns whether the EMF bridge should be hooked.
     */
    public static boolean clientSetup() {
        if (SELFTEST) selfTest();

        if (cpmTooOld()) {
            LOG.info("[cpmfacompat] idle: Customizable Player Models is older than 0.6.26, "
                    + "the switch stays visible but does nothing");
            return false;
        }

        // Precondition: init must have run first, because platform is used here; the too-old check
        // comes first so an old CPM is reported even when EMF is installed.
        if (!platform.isModLoaded(EMF)) {
            LOG.info("[cpmfacompat] Entity Model Features not installed: nothing to bridge, "
                    + "the switch stays visible but idle");
            return false;
        }

        return true;
    }

    /**
     * Resolve the EMF adapter. A failure to hook EMF is logged and leaves the
     * adapter unset, so CPM keeps animating without the EMF layering.
     */
    public static void bridgeEmf() {
        try {
            // select may also return null without throwing; then no success line is logged and
            // emfReady reports false.
            adapter = EmfAdapters.select();
            if (adapter != null) {
                LOG.info("[cpmfacompat] CPM models bridged to Entity Model Features / Fresh Animations");
            }
        } catch (Throwable t) {
            // Catching Throwable also covers linkage errors when EMF classes cannot be resolved;
            // the adapter field keeps its previous value, null on a first call.
            LOG.warn("[cpmfacompat] Entity Model Features found but its animation API could not be hooked: {}",
                    t.toString());
        }
        if (SELFTEST) {
            EmfAdapter current = adapter;
            if (current != null) {
                LOG.info("[cpmfacompat] selftest: EMF adapter OK: {}, OFF {}",
                        current.name(), current.supportsOff() ? "supported" : "not supported");
            } else {
                LOG.error("[cpmfacompat] selftest FAILED: no EMF adapter resolved");
            }
        }
    }

    /**
     * The platform abstraction set during {@link #init}; null before it ran.
     */
    public static Platform platform() {
        return platform;
    }

    /**
     * The resolved EMF adapter after {@link #bridgeEmf}; null if none was resolved.
     */
    public static EmfAdapter adapter() {
        return adapter;
    }

    /**
     * Whether the installed CPM predates 0.6.26, as decided by the version guard.
     */
    public static boolean cpmTooOld() {
        return CpmVersionGuard.cpmTooOld();
    }

    /**
     * Whether an EMF adapter was resolved, i.e. the bridge is live.
     */
    public static boolean emfReady() {
        return adapter != null;
    }

    /**
     * Whether the OFF state is supported: true when no adapter exists or the
     * adapter supports it.
     */
    public static boolean offSupported() {
        // With no adapter the answer is true, so only a resolved adapter that refuses OFF makes
        // this false.
        EmfAdapter current = adapter;
        return current == null || current.supportsOff();
    }

    private static void selfTest() {
        // Check that each CPM mixin applied by counting the handler methods it
        // injects into its target class. The classes are loaded without
        // running their static initializers.
        //
        // On old CPM only the gui mixins apply, so the others are skipped.
        Object[][] targets = {
                {"com.tom.cpm.shared.model.render.ModelRenderManager$RedirectHolder", 4},
                {"com.tom.cpm.shared.gui.GestureGui", 1},
                {"com.tom.cpm.shared.editor.gui.EditorGui", 1},
                {"com.tom.cpm.shared.animation.AnimationState", 2},
                {"com.tom.cpm.client.PlayerRenderManager$RootModelPart", 2},
        };
        for (Object[] t : targets) {
            String n = (String) t[0];
            int expected = (Integer) t[1];
            // The ".gui." test keeps only the GestureGui and EditorGui entries of the table on an
            // old CPM.
            if (cpmTooOld() && !n.contains(".gui.")) {
                LOG.info("[cpmfacompat] selftest: {} skipped (CPM older than 0.6.26)", n);
                continue;
            }
            try {
                Class<?> c = Class.forName(n, false, CpmFaCompat.class.getClassLoader());
                int found = 0;
                for (Method m : c.getDeclaredMethods()) {
                    // Any declared method whose name contains "cpmfacompat$" counts, so for
                    // RedirectHolder four or more matches pass and three fail.
                    if (m.getName().contains("cpmfacompat$")) found++;
                }
                if (found >= expected) {
                    LOG.info("[cpmfacompat] selftest: {} loaded with mixins ({} handlers)", n, found);
                } else {
                    LOG.error("[cpmfacompat] selftest FAILED for {}: {} of {} mixin handlers present", n, found, expected);
                }
            } catch (Throwable e) {
                LOG.error("[cpmfacompat] selftest FAILED for {}", n, e);
            }
        }
    }

    private static void startAutoTest() {
        try {
            // register is called as a static method, hence the null receiver; an exception thrown
            // inside it arrives as InvocationTargetException, a ReflectiveOperationException, so
            // it is logged here too.
            Class.forName(AUTOTEST).getMethod("register").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            LOG.error("[cpmfacompat/autotest] could not start (dev builds only): {}", e.toString());
        }
    }
}
