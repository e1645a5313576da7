/*
 * Finds the CPM-managed root part of a model and loads poses onto it, so callers can reset or
 * restore the root without checking the model type themselves. resetRootPose and applyRootPose
 * both go through cpmRoot and skip non-CPM models without error, while isNeutral tells whether a
 * part's pose would change anything if applied.
 */
package com.garneto.cpmfa.era;

import com.tom.cpm.client.PlayerRenderManager;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/**
 * Shared helpers for CPM's submission rendering pipeline, working on the
 * CPM-managed root part of a model.
 *
 * <p>Every method is {@code static} and touches only the parameter it is handed.
 */
public final class SubmitEra {

	private SubmitEra() {}

	/**
	 * The root {@link ModelPart} of {@code model} when it is a
	 * {@link PlayerRenderManager.CPMModelPart}, or {@code null} when
	 * {@code model} is not CPM-managed.
	 */
	public static ModelPart cpmRoot(Model<?> model) {
		var root = model.root();
		// Widening to Object makes the instanceof a purely runtime check, so it compiles whatever
		// the static relation between ModelPart and CPMModelPart.
		return (Object) root instanceof PlayerRenderManager.CPMModelPart ? root : null;
	}

	/**
	 * Resets the CPM root of {@code model} to {@link PartPose#ZERO}; does nothing
	 * for non-CPM models.
	 */
	public static void resetRootPose(Model<?> model) {
		var root = cpmRoot(model);
		if (root != null) root.loadPose(PartPose.ZERO);
	}

	/**
	 * Applies {@code pre} to the CPM root of {@code model}. No-op on non-CPM
	 * models and for a null {@code pre}.
	 */
	public static void applyRootPose(Model<?> model, PartPose pre) {
		var root = cpmRoot(model);
		if (root != null && pre != null) root.loadPose(pre);
	}

	/**
	 * {@code true} when {@code p} has zero offset, zero rotation and identity
	 * scale.
	 */
	public static boolean isNeutral(ModelPart p) {
		// Comparisons are exact floats, so any drift such as xScale 1.0001 makes the part
		// non-neutral.
		return p.x == 0 && p.y == 0 && p.z == 0
				&& p.xRot == 0 && p.yRot == 0 && p.zRot == 0
				&& p.xScale == 1 && p.yScale == 1 && p.zScale == 1;
	}
}
