/*
 * Stand-in for Minecraft's render state of a player, with the CPM animation state that CPM's own
 * mixin adds to it (PlayerRenderStateAccess).
 */
package net.minecraft.client.renderer.entity.state;

import com.tom.cpm.client.PlayerRenderStateAccess;
import com.tom.cpm.shared.animation.AnimationState;

public class PlayerRenderState extends EntityRenderState implements PlayerRenderStateAccess {
    private final AnimationState animationState;

    public PlayerRenderState(AnimationState animationState) {
        this.animationState = animationState;
    }

    @Override
    public AnimationState cpm$getAnimationState() {
        return animationState;
    }
}
