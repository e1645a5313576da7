/*
 * The NeoForge side of Platform: the loader's name and NeoForge's own mod list.
 */
package com.garneto.cpmfa.platform.neoforge;

import com.garneto.cpmfa.platform.Platform;

import net.neoforged.fml.ModList;

public final class NeoForgePlatform implements Platform
{
	public static final NeoForgePlatform INSTANCE = new NeoForgePlatform();

	private NeoForgePlatform()
	{
	}

	@Override
	public String name()
	{
		return "NeoForge";
	}

	@Override
	public boolean isModLoaded(String modId)
	{
		return ModList.get().isLoaded(modId);
	}
}
