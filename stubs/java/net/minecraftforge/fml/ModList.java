/*
 * Stand-in for Forge's mod list: the stand-in host's (-Dstandin.mods).
 */
package net.minecraftforge.fml;

import standin.launch.Settings;

public interface ModList {
    static ModList get() {
        return Settings::modLoaded;
    }

    boolean isLoaded(String modId);
}
