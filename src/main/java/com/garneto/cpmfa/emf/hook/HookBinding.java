/*
 * Base for an object that is both an EMF animation hook and a receiver of CPM's pose calls, so one
 * instance can carry state from CPM's pose pass into EMF's callbacks; afterCpmPose does nothing
 * unless overridden.
 */
package com.garneto.cpmfa.emf.hook;

import com.tom.cpm.shared.animation.AnimationState;
import com.tom.cpm.shared.model.PlayerModelParts;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import net.minecraft.client.model.geom.ModelPart;

import traben.entity_model_features.EMFAnimationApi;

/**
 * An EMF animation hook that is also driven from CPM's pose pass.
 */
public abstract class HookBinding extends EMFAnimationApi.EMFAnimationHook {
	public abstract String name();

	/** Before CPM's animate(): feed EMF input, run its animation. */
	public abstract void beforeCpmPose(ModelRenderManager.RedirectHolder<?, ?, ?, ?> model, AnimationState state,
			ModelPart[] own, ModelPart[] under, PlayerModelParts[] parts, int count, boolean fluid);

	/** Right after CPM's animate(). */
	public void afterCpmPose(AnimationState state, float elemRightArmXRot) {}
}
