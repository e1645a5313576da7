/*
 * Stand-in for Fabric Loader: its mod list is the stand-in host's (-Dstandin.mods).
 */
package net.fabricmc.loader.api;

import standin.launch.Settings;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return Settings::modLoaded;
    }

    boolean isModLoaded(String id);
}
