/*
 * On client start, initializes the shared core with the Fabric platform and bridges to EMF only if
 * client setup succeeds.
 */
package com.garneto.cpmfa.platform.fabric;

import com.garneto.cpmfa.CpmFaCompat;

import net.fabricmc.api.ClientModInitializer;

public final class FabricEntry implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        CpmFaCompat.init(FabricPlatform.INSTANCE);

        if (CpmFaCompat.clientSetup()) {
            CpmFaCompat.bridgeEmf();
        }
    }
}
