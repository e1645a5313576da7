/*
 * The Forge side of Platform: the loader's name and Forge's own mod list.
 */
package com.garneto.cpmfa.platform.forge;

import com.garneto.cpmfa.platform.Platform;

import net.minecraftforge.fml.ModList;

public final class ForgePlatform implements Platform {
    public static final ForgePlatform INSTANCE = new ForgePlatform();

    private ForgePlatform() {
    }

    @Override
    public String name() {
        return "Forge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
