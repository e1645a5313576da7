/*
 * Defines the contract between CPM's pose pass and one EMF animation API version: init() must
 * succeed before use, then each frame beforeCpmPose runs before CPM's animate(), afterCpmPose
 * right after it, and afterCpmRender after the render. The two after-hooks do nothing unless an
 * adapter overrides them.
 */
package com.garneto.cpmfa.emf;

import com.tom.cpm.shared.animation.AnimationState;
import com.tom.cpm.shared.model.PlayerModelParts;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import net.minecraft.client.model.geom.ModelPart;

/**
 * One way of talking to Entity Model Features' animation API.
 */
public interface EmfAdapter {
    /**
     * Short label used in the log line that reports which adapter was resolved.
     */
    String name();

    /**
     * Probe the EMF API version and set up the adapter. false if it cannot be
     * used: the mod then idles.
     */
    boolean init() throws Exception;

    /** false if only ON mode is supported. */
    boolean supportsOff();

    /** Before CPM's animate() runs: feed EMF input, run its animation. */
    void beforeCpmPose(ModelRenderManager.RedirectHolder<?, ?, ?, ?> model, AnimationState state,
            ModelPart[] own, ModelPart[] under, PlayerModelParts[] parts, int count, boolean fluid);

    /** Right after CPM's animate(), with the right arm xRot CPM's element ended with. */
    default void afterCpmPose(AnimationState state, float elemRightArmXRot) {}

    /** After the real render. */
    default void afterCpmRender(ModelRenderManager.RedirectHolder<?, ?, ?, ?> model) {}
}
