/*
 * Registers the mod with Forge and, on the client only, initialises the compat with the Forge
 * platform and listens for client setup, which queues the EMF bridge when setup succeeds.
 */
package com.garneto.cpmfa.platform.forge;

import com.garneto.cpmfa.CpmFaCompat;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Forge entry point.
 */
@Mod("cpmfacompat")
public final class ForgeEntry {

    public ForgeEntry(final FMLJavaModLoadingContext context) {
        // Forge calls this constructor with its loading context; only the mod event bus is passed
        // on.
        this(context.getModEventBus());
    }

    private ForgeEntry(final IEventBus modBus) {
        // The compat is a client-only feature; never touch rendering classes on a
        // dedicated server.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            // Returning here registers no listener, so clientSetup never runs off the client.
            return;
        }

        CpmFaCompat.init(ForgePlatform.INSTANCE);
        // Init has already run by the time this listener fires.
        modBus.addListener(this::clientSetup);
    }

    private void clientSetup(final FMLClientSetupEvent event) {
        // When this returns false, bridgeEmf is never queued.
        if (CpmFaCompat.clientSetup()) {
            // Bridge EMF on the main thread only after client setup succeeded.
            event.enqueueWork(CpmFaCompat::bridgeEmf);
        }
    }
}
