/*
 * Injects into CPM's editor GUI so that, once it has laid out its frame, FluidToggle adds the
 * compat switch to that same frame, sized from the width and height the frame was built with.
 */
package com.garneto.cpmfa.mixin;

import com.garneto.cpmfa.core.FluidToggle;
import com.tom.cpl.gui.Frame;
import com.tom.cpm.shared.editor.gui.EditorGui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the compat switch to CPM's editor frame once the frame has been
 * initialised.
 *
 * <p>{@code remap=false}: {@code initFrame(II)V} belongs to CPL's frame layer,
 * not to Minecraft.
 */
@Mixin(value = EditorGui.class, remap = false)
public abstract class EditorGuiMixin {

	@Inject(method = "initFrame(II)V", at = @At("TAIL"), remap = false)
	private void cpmfacompat$addSwitch(int width, int height, CallbackInfo ci) {
		// The cast through Object lets the mixin pass itself as the Frame it is at runtime, and at
		// TAIL the editor's own widgets already exist.
		FluidToggle.addToEditor((Frame) (Object) this, width, height);
	}
}
