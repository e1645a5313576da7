/*
 * Adds one untyped field to every AnimationState and implements BindingSlot on it, so other code
 * can cast an AnimationState to BindingSlot to store and read back any object.
 */
package com.garneto.cpmfa.mixin.era;

import com.garneto.cpmfa.core.BindingSlot;
import com.tom.cpm.shared.animation.AnimationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Opaque handoff slot on {@code AnimationState}, exposed through
 * {@link BindingSlot}.
 */
@Mixin(value = AnimationState.class, remap = false)
public abstract class AnimationStateMixin implements BindingSlot
{
	/**
	 * Starts null for each state, so the getter returns null until a binding is set, and setting
	 * null clears it.
	 */
	@Unique
	private Object cpmfacompat$binding;

	@Override
	public Object cpmfacompat$binding()
	{
		return this.cpmfacompat$binding;
	}

	@Override
	public void cpmfacompat$setBinding(Object binding)
	{
		this.cpmfacompat$binding = binding;
	}
}
