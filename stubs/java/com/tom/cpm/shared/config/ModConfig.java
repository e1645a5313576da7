/*
 * Stand-in for CPM's config access: the common config is cpm.json in the folder that
 * -Dstandin.configDir gives (run/config by default).
 */
package com.tom.cpm.shared.config;

import com.tom.cpl.config.ModConfigFile;

import java.nio.file.Path;

public final class ModConfig {
    private static ModConfigFile common;

    private ModConfig() {
    }

    public static synchronized ModConfigFile getCommonConfig() {
        if (common == null) {
            common = new ModConfigFile(Path.of(System.getProperty("standin.configDir", "run/config"), "cpm.json"));
        }
        return common;
    }
}
