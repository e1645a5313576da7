/*
 * Stores the switch state under one key in CPM's common config; isOn answers from a test override
 * first, then a cache, then the config, defaulting to true.
 */
package com.garneto.cpmfa.core;

import com.garneto.cpmfa.CpmFaCompat;
import com.tom.cpl.config.ModConfigFile;
import com.tom.cpm.shared.config.ModConfig;

/**
 * The persisted state behind the GUI switch.
 *
 * <p>The value is read once from CPM's common config and cached; toggling it
 * writes through immediately.
 */
public final class FluidSetting {

    private static final String KEY = "cpmfacompat_fluidAnimations";

    private static Boolean cached;

    // When set, replaces the configured value.
    private static volatile Boolean testOverride;

    private FluidSetting() {}

    public static boolean isOn() {
        Boolean o = testOverride;
        if (o != null) return o;
        Boolean c = cached;
        if (c != null) return c;
        // The default true is used both when the key is missing and when the config cannot be
        // read; either result is cached, so the config is not asked again.
        boolean v = true;
        try {
            v = ModConfig.getCommonConfig().getBoolean(KEY, true);
        } catch (Throwable ignored) {
            // No config available: keep the default.
        }
        cached = v;
        return v;
    }

    public static void set(boolean on) {
        // The cache is updated before saving, so a failed save still flips the switch for this
        // session.
        cached = on;
        try {
            ModConfigFile cfg = ModConfig.getCommonConfig();
            cfg.setBoolean(KEY, on);
            cfg.save();
        } catch (Throwable t) {
            CpmFaCompat.LOG.warn("[cpmfacompat] could not save the fluid animations switch: {}",
                    t.toString());
        }
    }

    /** Null restores the configured value. */
    public static void setTestOverride(Boolean on) {
        testOverride = on;
    }

    public static void toggle() {
        set(!isOn());
    }
}
