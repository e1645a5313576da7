/*
 * Stand-in for ETF's render state of an entity: its uuid and the game's own render state.
 */
package traben.entity_texture_features.features.state;

import java.util.UUID;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class ETFEntityRenderState {
    private final UUID uuid;
    private final EntityRenderState vanillaState;

    public ETFEntityRenderState(UUID uuid, EntityRenderState vanillaState) {
        this.uuid = uuid;
        this.vanillaState = vanillaState;
    }

    public UUID uuid() {
        return uuid;
    }

    public EntityRenderState vanillaState() {
        return vanillaState;
    }
}
