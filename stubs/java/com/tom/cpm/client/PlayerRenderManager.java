/*
 * Stand-in for CPM's client PlayerRenderManager: the root part CPM puts into a player model, which
 * submits the model with the collector's current pose, and CPM's redirect renderer, a model part
 * over the vanilla or EMF part of one player part.
 */
package com.tom.cpm.client;

import com.tom.cpm.shared.model.PlayerModelParts;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import net.minecraft.client.model.geom.ModelPart;

public class PlayerRenderManager {
    /** Marks a part that CPM manages. */
    public interface CPMModelPart {
    }

    public static class RootModelPart extends ModelPart implements CPMModelPart {
        public void submitSelf(SelfRenderer.RenderCollector collector) {
            collector.submit();
        }
    }

    public static class RedirectModelRenderer extends ModelPart implements ModelRenderManager.RedirectRenderer<ModelPart> {
        private final PlayerModelParts part;
        private final ModelPart parent;

        public RedirectModelRenderer(PlayerModelParts part, ModelPart parent) {
            this.part = part;
            this.parent = parent;
        }

        @Override
        public PlayerModelParts getPart() {
            return part;
        }

        @Override
        public ModelPart getParent() {
            return parent;
        }
    }
}
