/*
 * Connects CPM's pose callbacks to EMF's hook mechanism on animation API 10 and up. init()
 * registers one StateBinding as EMF's animation hook, and the before and after pose calls are
 * handed straight to that same instance. EMF's hook callbacks and CPM's pose pass therefore share
 * its state. afterCpmRender keeps the interface's empty default.
 */
package com.garneto.cpmfa.emf;

import com.garneto.cpmfa.CpmFaCompat;
import com.garneto.cpmfa.emf.hook.HookBinding;
import com.garneto.cpmfa.emf.hook.StateBinding;
import com.tom.cpm.shared.animation.AnimationState;
import com.tom.cpm.shared.model.PlayerModelParts;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import net.minecraft.client.model.geom.ModelPart;

import traben.entity_model_features.EMFAnimationApi;

/**
 * Adapter for EMF's animation hook (animation API 10+): registers a
 * {@link StateBinding} with EMF and forwards CPM's pose callbacks to it.
 */
public final class EmfHookAdapter implements EmfAdapter {
	/**
	 * Created with the adapter and registered once in init(); this one object receives both EMF's
	 * callbacks and CPM's.
	 */
	private final HookBinding binding = new StateBinding();

	@Override
	public String name() {
		return "hook (EMF 3.3+ animation hook, " + binding.name() + ")";
	}

	@Override
	public boolean supportsOff() {
		return true;
	}

	@Override
	public boolean init() throws Exception {
		// Checked again so the adapter refuses versions below 10 even when it is created without
		// going through EmfAdapters.select().
		int api = EMFAnimationApi.getApiVersion();
		if (api < 10) {
			CpmFaCompat.LOG.warn("[cpmfacompat] Entity Model Features animation API {} is too old (needs 10+)", api);
			return false;
		}
		// The result is passed through as is; on false nothing is logged here, and the mod idles.
		boolean ok = EMFAnimationApi.registerAnimationHook(binding);
		if (ok) {
			CpmFaCompat.LOG.info("[cpmfacompat] EMF animation hook registered (EMF animation API {})", api);
		}
		return ok;
	}

	@Override
	public void beforeCpmPose(ModelRenderManager.RedirectHolder<?, ?, ?, ?> model, AnimationState state,
			ModelPart[] own, ModelPart[] under, PlayerModelParts[] parts, int count, boolean fluid) {
		binding.beforeCpmPose(model, state, own, under, parts, count, fluid);
	}

	@Override
	public void afterCpmPose(AnimationState state, float elemRightArmXRot) {
		binding.afterCpmPose(state, elemRightArmXRot);
	}
}
