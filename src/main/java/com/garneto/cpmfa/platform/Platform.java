package com.garneto.cpmfa.platform;

/**
 * Loader facade above the shared code.
 */
public interface Platform
{
	/** Loader identity. */
	String name();

	/** Whether the given mod id is present in the runtime loader. */
	boolean isModLoaded(String modId);
}
