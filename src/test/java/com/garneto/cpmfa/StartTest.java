/*
 * The mod's start on each loader as the stand-in host gives it, and what a start decides once:
 * the selftest, the version guard on an old CPM, debug output and the dev auto test.
 */
package com.garneto.cpmfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garneto.cpmfa.emf.EmfHookAdapter;
import com.garneto.cpmfa.platform.fabric.FabricPlatform;
import com.garneto.cpmfa.platform.forge.ForgePlatform;
import com.garneto.cpmfa.platform.neoforge.NeoForgePlatform;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.host.Launcher;

/**
 * Each in-process test calls start() or init() before Launcher.start, so the platform and adapter
 * it checks are the ones the launch leaves. The selftest cases run the host in a separate JVM with
 * TestHost.run and then read its printed lines, because those decisions are made once per JVM.
 */
class StartTest {

    @AfterEach
    void client() {
        // System properties are shared by the whole JVM, so a dedicated-server or autotest setting
        // would otherwise carry over into the next test.
        System.clearProperty("standin.dist");
        System.clearProperty("cpmfacompat.autotest");
    }

    /** Starts the mod as the loader does, from no platform and no adapter. */
    private static void start(String loader) throws Exception {
        // API 9 leaves no adapter, as AdapterChoiceTest expects, and init(null) gives no platform.
        // An adapter or platform seen afterwards therefore comes from the launch.
        TestHost.bridge(9);
        CpmFaCompat.init(null);
        // The API is raised to 10 only after the reset, so the launch itself is what picks the
        // hook adapter.
        System.setProperty("standin.emfApi", "10");
        Launcher.start(loader);
    }

    @Test
    void fabricStartsAndBridges() throws Exception {
        start("fabric");
        assertSame(FabricPlatform.INSTANCE, CpmFaCompat.platform());
        assertInstanceOf(EmfHookAdapter.class, CpmFaCompat.adapter());
    }

    @Test
    void forgeStartsAndBridgesInClientSetup() throws Exception {
        start("forge");
        assertSame(ForgePlatform.INSTANCE, CpmFaCompat.platform());
        assertInstanceOf(EmfHookAdapter.class, CpmFaCompat.adapter());
    }

    @Test
    void neoForgeStartsAndBridgesInClientSetup() throws Exception {
        start("neoforge");
        assertSame(NeoForgePlatform.INSTANCE, CpmFaCompat.platform());
        assertInstanceOf(EmfHookAdapter.class, CpmFaCompat.adapter());
    }

    @Test
    void dedicatedServerRegistersNothing() throws Exception {
        // On a dedicated server, Forge and NeoForge are each expected to leave the platform set by
        // init untouched, so FabricPlatform is still there after their launch. Fabric is not in
        // the loop.
        System.setProperty("standin.dist", "dedicated_server");
        for (String loader : new String[] {"forge", "neoforge"}) {
            CpmFaCompat.init(FabricPlatform.INSTANCE);
            Launcher.start(loader);
            assertSame(FabricPlatform.INSTANCE, CpmFaCompat.platform(), loader);
        }
    }

    @Test
    void autoTestAbsentFromThisBuildLetsTheStartGoOn() throws Exception {
        // The autotest property is on, yet the launch must still complete and bridge with the hook
        // adapter.
        System.setProperty("cpmfacompat.autotest", "1");
        start("fabric");
        assertInstanceOf(EmfHookAdapter.class, CpmFaCompat.adapter());
    }

    @Test
    void selfTestFindsEveryMixinAndTheAdapter() throws Exception {
        String out = TestHost.run(TestHost.classPath(), "-Dcpmfacompat.selftest=true", "standin.launch.Main", "fabric");
        // Splitting on the phrase gives one piece more than the number of times it occurs, so
        // length - 1 counts the classes loaded with mixins. Five are expected on a current CPM.
        assertEquals(5, out.split("loaded with mixins").length - 1, out);
        assertTrue(out.contains("CPM guard read RedirectHolder via mod class loader: animState present"), out);
        assertTrue(out.contains("selftest: EMF adapter OK: hook"), out);
    }

    @Test
    void oldCpmKeepsOnlyTheGuiMixins() throws Exception {
        // target/old-cpm comes first on the class path, so its classes are found before the ones
        // on the rest of the path.
        String out = TestHost.run("target/old-cpm" + File.pathSeparator + TestHost.classPath(), "-Dcpmfacompat.selftest=true", "standin.launch.Main", "fabric");
        assertTrue(out.contains("animState MISSING, bridge mixins skipped"), out);
        // Only two classes are expected to load with mixins here, GestureGui and EditorGui. The
        // two idle lines that follow both name 0.6.26.
        assertEquals(2, out.split("loaded with mixins").length - 1, out);
        assertTrue(out.contains("GestureGui loaded with mixins") && out.contains("EditorGui loaded with mixins"), out);
        assertTrue(out.contains("idle: Customizable Player Models is older than 0.6.26"), out);
        assertTrue(out.contains("Needs Customizable Player Models 0.6.26 or newer"), out);
    }
}
