/*
 * Sets the stand-in host up for a test: which EMF animation API it reports, with no hooks or pause
 * conditions left from another test, the mod started on Fabric and bridged again; and runs the
 * host in a JVM of its own for what a start decides once per JVM.
 */
package com.garneto.cpmfa;

import com.garneto.cpmfa.emf.EmfAdapter;
import com.garneto.cpmfa.platform.fabric.FabricPlatform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import traben.entity_model_features.EMFAnimationApi;
import traben.entity_model_features.models.animation.EMFAnimationEntityContext;

public final class TestHost {
    private TestHost() {
    }

    /** The mod started on Fabric with EMF at this animation API version; returns the adapter. */
    public static EmfAdapter bridge(int api) {
        System.setProperty("standin.emfApi", String.valueOf(api));
        EMFAnimationApi.HOOKS.clear();
        EMFAnimationEntityContext.PAUSE_CONDITIONS.clear();
        CpmFaCompat.init(FabricPlatform.INSTANCE);
        CpmFaCompat.bridgeEmf();
        return CpmFaCompat.adapter();
    }

    /** The class path of this JVM. */
    public static String classPath() {
        return System.getProperty("java.class.path");
    }

    /** What the host prints when started in a JVM of its own with this class path, JVM options and main class. */
    public static String run(String classPath, String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath,
                "-Dstandin.configDir=target/child-config", "-Dstandin.screens=target/child-screens"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException(out);
        return out;
    }
}
