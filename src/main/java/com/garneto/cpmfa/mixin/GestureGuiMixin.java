/*
 * Injects into CPM's gesture GUI so that, after it builds its frame, FluidToggle adds the compat
 * switch to that frame with the same width and height.
 */
package com.garneto.cpmfa.mixin;

import com.garneto.cpmfa.core.FluidToggle;
import com.tom.cpl.gui.Frame;
import com.tom.cpm.shared.gui.GestureGui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the compat switch to CPM's gesture frame once the frame has been
 * initialised. See {@link EditorGuiMixin} for the editor counterpart.
 */
@Mixin(value = GestureGui.class, remap = false)
public abstract class GestureGuiMixin {

	@Inject(method = "initFrame(II)V", at = @At("TAIL"), remap = false)
	private void cpmfacompat$addSwitch(int width, int height, CallbackInfo ci) {
		// Runs at TAIL, after the gesture GUI's own setup, and casts this through Object to reach
		// the Frame it is at runtime.
		FluidToggle.addToGestures((Frame) (Object) this, width, height);
	}
}
