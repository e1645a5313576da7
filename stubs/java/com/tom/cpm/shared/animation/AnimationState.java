/*
 * Stand-in for CPM's per-player animation state: the mode the model is animated in.
 */
package com.tom.cpm.shared.animation;

public class AnimationState {
    public AnimationEngine.AnimationMode animationMode;
}
