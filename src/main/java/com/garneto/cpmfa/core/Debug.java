/*
 * Gates debug output behind a system property and throttles it per key: callers ask due(key)
 * before calling log, and f and id format values for those lines.
 */
package com.garneto.cpmfa.core;

import com.garneto.cpmfa.CpmFaCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Rate-limited diagnostic logging, enabled only by
 * {@code -Dcpmfacompat.debug=true}.
 *
 * <p>Rate limit: at most one log per key per second.
 */
public final class Debug {
    public static final boolean ENABLED = Boolean.getBoolean("cpmfacompat.debug");

    private static final long PERIOD_NS = 1_000_000_000L;
    /**
     * Last emit time per key in System.nanoTime units; once it holds more than 256 keys it is
     * emptied, letting every key emit again at once.
     */
    private static final Map<Object, Long> LAST = new HashMap<>();
    private static final Object NOBODY = new Object();

    private Debug() {
    }

    /** Whether the caller should emit now; always false while disabled. */
    public static boolean due(Object key) {
        if (!ENABLED) return false;
        long now = System.nanoTime();
        Object k = key == null ? NOBODY : key;
        Long last = LAST.get(k);
        // Subtracting nanoTime values instead of comparing them stays correct across wraparound;
        // an emit 0.4 s after the last is refused, one 1.0 s after is allowed.
        if (last != null && now - last < PERIOD_NS) return false;
        if (LAST.size() > 256) LAST.clear();
        LAST.put(k, now);
        return true;
    }

    public static void log(String msg, Object... args) {
        CpmFaCompat.LOG.info("[cpmfacompat/debug] " + msg, args);
    }

    /** Fixed-width float, so per-second lines read as aligned columns. */
    public static String f(float v) {
        return String.format(Locale.ROOT, "%.3f", v);
    }

    /** Short player id for lines: first segment of the uuid. */
    public static String id(Object player) {
        if (player instanceof UUID u) return u.toString().substring(0, 8);
        return player == null ? "?" : String.valueOf(player);
    }
}
