/*
 * Hooks CPM's redirect holder so PoseBridge sees each pose bind from both sides: beforeCpmPose at
 * the head of bindFirstSetup and afterCpmPose at its return, each given the holder and its
 * animation state, plus onSwapOut when the holder is swapped out. Separately, after each non-pre
 * transform setup it multiplies the matrix stack by a vanilla part's own scale.
 */
package com.garneto.cpmfa.mixin;

import com.garneto.cpmfa.core.PoseBridge;
import com.tom.cpl.math.MatrixStack;
import com.tom.cpm.shared.animation.AnimationState;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lifecycle hooks on CPM's {@link ModelRenderManager.RedirectHolder}.
 *
 * <p>The pose bind is bracketed so {@link PoseBridge} can act before and after
 * CPM's own pose setup; {@code swapOut()} notifies it when a holder is swapped
 * out.
 */
@Mixin(
		value = ModelRenderManager.RedirectHolder.class,
		remap = false
)
public abstract class RedirectHolderMixin
{
    /**
     * The holder's own animation state, read through the shadow so PoseBridge receives the same
     * object CPM poses from.
     */
    @Shadow
    private AnimationState animState;

	@Inject(
			method = "bindFirstSetup(Z)V",
			at = @At("HEAD"),
			remap = false
	)
	private void cpmfacompat$feedFreshAnimations(boolean isPoseSetup, CallbackInfo ci)
	{
		PoseBridge.beforeCpmPose((ModelRenderManager.RedirectHolder) (Object) this, this.animState);
	}

	@Inject(
			method = "bindFirstSetup(Z)V",
			at = @At("RETURN"),
			remap = false
	)
	private void cpmfacompat$afterPoseRead(boolean isPoseSetup, CallbackInfo ci)
	{
		PoseBridge.afterCpmPose((ModelRenderManager.RedirectHolder) (Object) this, this.animState);
	}

    @Inject(
            method = "swapOut()V",
            at = @At("HEAD"),
            remap = false
    )
    private void cpmfacompat$onSwapOut(CallbackInfo ci)
    {
        PoseBridge.onSwapOut((ModelRenderManager.RedirectHolder) (Object) this);
    }

    /**
     * Limb scale: after the transform of a part has been set up, applies the
     * part's own scale when it is a {@link ModelPart} with a non-identity scale.
     */
	@Inject(
			method = "setupTransform(Lcom/tom/cpl/math/MatrixStack;Lcom/tom/cpm/shared/model/render/ModelRenderManager$RedirectRenderer;Z)V",
			at = @At("TAIL"),
			remap = false
	)
	private void cpmfacompat$limbScale(MatrixStack stack, ModelRenderManager.RedirectRenderer<?> forPart, boolean pre, CallbackInfo ci)
	{
		// Applied at TAIL, so the scale multiplies in after the translation and rotation CPM has
		// just set up, in the part's local space; a part with xScale 2 draws twice as wide along
		// its own X axis.
		if (pre) {
			return;
		}
		// Identity scales are skipped to avoid a needless matrix multiply, and the Object cast
		// lets a RedirectRenderer be tested against ModelPart.
		if ((Object) forPart instanceof ModelPart p
				&& (p.xScale != 1.0F || p.yScale != 1.0F || p.zScale != 1.0F)) {
			stack.scale(p.xScale, p.yScale, p.zScale);
		}
	}
}
