/*
 * Stand-in for Minecraft's player model.
 */
package net.minecraft.client.model.player;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.PlayerRenderState;

/**
 * Unlike Minecraft's PlayerModel, this stub looks up no child parts.
 */
public class PlayerModel extends Model<PlayerRenderState> {
    public PlayerModel(ModelPart root) {
        super(root);
    }
}
