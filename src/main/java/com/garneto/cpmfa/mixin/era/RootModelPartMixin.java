/*
 * Wraps submitSelf of CPM's root model part: at HEAD, if the root's pose is not neutral, it pushes
 * the collector's pose stack and applies the root's translation and rotation, and at RETURN it
 * pops that entry. The per-instance flag links the two hooks so a pop happens only after a
 * matching push.
 */
package com.garneto.cpmfa.mixin.era;

import com.mojang.blaze3d.vertex.PoseStack;
import com.garneto.cpmfa.era.SubmitEra;
import com.tom.cpm.client.SelfRenderer;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Submission pipeline: applies the root part's own pose to the collector's pose
 * stack around {@code submitSelf}, when the root is not neutral.
 */
@Mixin(
		targets = "com.tom.cpm.client.PlayerRenderManager$RootModelPart",
		remap = false
)
public abstract class RootModelPartMixin
{
	/** Whether the HEAD hook pushed a pose that the RETURN hook must pop. */
	@Unique
	private boolean cpmfacompat$pushed;

	@Inject(
			method = "submitSelf(Lcom/tom/cpm/client/SelfRenderer$RenderCollector;)V",
			at = @At("HEAD"),
			remap = false
	)
	private void cpmfacompat$pushPose(SelfRenderer.RenderCollector collector, CallbackInfo ci)
	{
		ModelPart self = (ModelPart) (Object) this;
		// A neutral root, with all offsets and rotations 0 and scales 1, would add only an
		// identity transform, so both push and transform are skipped.
		this.cpmfacompat$pushed = !SubmitEra.isNeutral(self);
		if (this.cpmfacompat$pushed) {
			PoseStack pose = collector.pose();
			pose.pushPose();
			// Applied inside the pushed entry so the root's transform affects only what submitSelf
			// submits and is discarded by the pop.
			self.translateAndRotate(pose);
		}
	}

	@Inject(
			method = "submitSelf(Lcom/tom/cpm/client/SelfRenderer$RenderCollector;)V",
			at = @At("RETURN"),
			remap = false
	)
	private void cpmfacompat$popPose(SelfRenderer.RenderCollector collector, CallbackInfo ci)
	{
		if (this.cpmfacompat$pushed) {
			// Cleared before popping so the flag is false whenever no pushed entry is outstanding.
			this.cpmfacompat$pushed = false;
			collector.pose().popPose();
		}
	}
}
