/*
 * The Fabric side of Platform: the loader's name and Fabric Loader's own mod list.
 */
package com.garneto.cpmfa.platform.fabric;

import com.garneto.cpmfa.platform.Platform;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricPlatform implements Platform {
    public static final FabricPlatform INSTANCE = new FabricPlatform();

    private FabricPlatform() {
    }

    @Override
    public String name() {
        return "Fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }
}
