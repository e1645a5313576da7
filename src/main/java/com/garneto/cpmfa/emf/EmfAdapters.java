/*
 * Chooses and starts the EmfAdapter for the installed EMF animation API. It returns null at each
 * point where the mod should idle: an unsupported version, an adapter class missing from the
 * build, a failed construction, or init() returning false. Only an adapter whose init() succeeded
 * is returned.
 */
package com.garneto.cpmfa.emf;

import com.garneto.cpmfa.CpmFaCompat;

import traben.entity_model_features.EMFAnimationApi;

public final class EmfAdapters {
	private static final String LEGACY = "com.garneto.cpmfa.emf.EmfLegacyAdapter";
	private static final String HOOK = "com.garneto.cpmfa.emf.EmfHookAdapter";

	private EmfAdapters() {
	}

	/**
	 * Picks the adapter for the installed EMF animation API version: 10+ uses the
	 * hook adapter, 5-8 the legacy adapter. Anything else is not supported and the
	 * mod idles. The adapter class is loaded by name, so a build may leave it out.
	 */
	public static EmfAdapter select() throws Exception {
		int api = EMFAnimationApi.getApiVersion();
		String adapter;
		if (api >= 10) {
			adapter = HOOK;
		} else if (api >= 5 && api <= 8) {
			adapter = LEGACY;
		} else {
			CpmFaCompat.LOG.warn(
					"[cpmfacompat] Entity Model Features animation API {} is not supported "
							+ "(needs 5-8 or 10+): idle", api);
			return null;
		}
		Class<?> type;
		try {
			// Loading by name keeps this class free of any direct reference to either adapter
			// class.
			type = Class.forName(adapter, true, EmfAdapters.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			CpmFaCompat.LOG.warn(
					"[cpmfacompat] Entity Model Features animation API {} needs {}, "
							+ "which is not part of this build: idle", api, adapter);
			return null;
		}
		EmfAdapter a;
		try {
			a = (EmfAdapter) type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			CpmFaCompat.LOG.warn("[cpmfacompat] could not start {}: {}", adapter, e.toString());
			return null;
		}
		// An exception thrown by init() is not caught here and goes on to the caller.
		if (!a.init()) {
			return null;
		}
		CpmFaCompat.LOG.info(
				"[cpmfacompat] EMF adapter resolved: {} (EMF animation API {}, OFF {})",
				a.name(), api, a.supportsOff() ? "supported" : "not supported: ON only");
		return a;
	}
}
