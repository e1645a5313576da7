/*
 * Stand-in for EMF's render state of an entity it animates.
 */
package traben.entity_model_features.models.animation.state;

import java.util.UUID;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import traben.entity_texture_features.features.state.ETFEntityRenderState;

public class EMFEntityRenderState extends ETFEntityRenderState {
    public EMFEntityRenderState(UUID uuid, EntityRenderState vanillaState) {
        super(uuid, vanillaState);
    }
}
