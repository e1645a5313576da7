/*
 * Which EMF adapter the mod bridges with, by EMF's animation API version, and when it idles.
 */
package com.garneto.cpmfa.emf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garneto.cpmfa.CpmFaCompat;
import com.garneto.cpmfa.TestHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * TestHost.bridge returns the chosen adapter. From the versions tried here, 10 and 13 use the
 * hook, 5 and 8 use the legacy adapter, and 4 and 9 get none.
 */
class AdapterChoiceTest {

    @AfterEach
    void restore() {
        System.clearProperty("standin.mods");
        System.clearProperty("cpmfacompat.internal.cpmTooOld");
    }

    @Test
    void apiTenAndUpUseTheHook() {
        assertInstanceOf(EmfHookAdapter.class, TestHost.bridge(10));
        assertInstanceOf(EmfHookAdapter.class, TestHost.bridge(13));
    }

    @Test
    void apiFiveToEightUseTheLegacyAdapter() {
        assertInstanceOf(EmfLegacyAdapter.class, TestHost.bridge(5));
        assertInstanceOf(EmfLegacyAdapter.class, TestHost.bridge(8));
    }

    @Test
    void otherApisIdle() {
        assertNull(TestHost.bridge(9));
        assertNull(TestHost.bridge(4));
    }

    @Test
    void clientSetupIdlesWithoutEmfOrOnAnOldCpm() {
        TestHost.bridge(10);
        // clientSetup is true by default. It must turn false when the mod list lacks EMF, or when
        // CPM is marked too old. standin.mods is cleared between the two checks, so each case
        // changes only one condition.
        assertTrue(CpmFaCompat.clientSetup());
        System.setProperty("standin.mods", "entity_texture_features");
        assertFalse(CpmFaCompat.clientSetup());
        System.clearProperty("standin.mods");
        System.setProperty("cpmfacompat.internal.cpmTooOld", "true");
        assertFalse(CpmFaCompat.clientSetup());
    }
}
