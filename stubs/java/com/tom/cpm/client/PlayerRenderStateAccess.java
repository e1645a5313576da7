/*
 * Stand-in for CPM's access to the animation state it keeps on a player's render state.
 */
package com.tom.cpm.client;

import com.tom.cpm.shared.animation.AnimationState;

public interface PlayerRenderStateAccess {
    AnimationState cpm$getAnimationState();
}
