/*
 * Client-only NeoForge entry point: the constructor initialises the shared code with the NeoForge
 * platform, then registers a client-setup listener that queues bridgeEmf when
 * CpmFaCompat.clientSetup returns true.
 */
package com.garneto.cpmfa.platform.neoforge;

import com.garneto.cpmfa.CpmFaCompat;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * NeoForge client mod entry. Initialises the shared code with the NeoForge
 * platform and defers the EMF bridge to client setup.
 */
@Mod(value = "cpmfacompat", dist = Dist.CLIENT)
public final class NeoForgeEntry
{
	public NeoForgeEntry(IEventBus modBus)
	{
		CpmFaCompat.init(NeoForgePlatform.INSTANCE);
		// Registered on the mod bus because FMLClientSetupEvent is a mod lifecycle event.
		modBus.addListener(this::clientSetup);
	}

	private void clientSetup(FMLClientSetupEvent event)
	{
		// The EMF bridge is queued only when client setup reports success.
		if (CpmFaCompat.clientSetup())
		{
			// enqueueWork runs bridgeEmf later on the main thread rather than on the parallel
			// setup thread.
			event.enqueueWork(CpmFaCompat::bridgeEmf);
		}
	}
}
