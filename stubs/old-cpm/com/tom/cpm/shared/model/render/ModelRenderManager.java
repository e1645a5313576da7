/*
 * Stand-in for the ModelRenderManager of a CPM older than 0.6.26, whose RedirectHolder keeps no
 * animState; placed first on the class path for the version guard's run (target/old-cpm). Otherwise
 * as stubs/java's ModelRenderManager: a RedirectHolder swaps CPM's parts (its redirect
 * renderers, each over a vanilla or EMF part) into a model, poses CPM's model elements from them,
 * sets up each part's transform and swaps them out again.
 */
package com.tom.cpm.shared.model.render;

import com.tom.cpl.math.MatrixStack;
import com.tom.cpm.shared.animation.AnimationState;
import com.tom.cpm.shared.definition.ModelDefinition;
import com.tom.cpm.shared.model.PlayerModelParts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class ModelRenderManager {
    public static class RedirectHolder<M, D, P, R> {
        public final M model;
        public ModelDefinition def;
        public final List<RedirectRenderer<P>> redirectRenderers = new ArrayList<>();
        public boolean swappedIn;

        public RedirectHolder(M model, ModelDefinition def, AnimationState animState) {
            this.model = model;
            this.def = def;
        }

        /** Swaps CPM's parts in and poses CPM's elements from the pose its parts carry. */
        public void bindFirstSetup(boolean isPoseSetup) {
            swappedIn = true;
            for (RedirectRenderer<P> r : redirectRenderers) {
                if (def != null && r.getPart() instanceof PlayerModelParts part && r instanceof ModelPart p) {
                    var rot = def.getModelElementFor(part).getMainRoot().getRot();
                    rot.x = p.xRot;
                    rot.y = p.yRot;
                    rot.z = p.zRot;
                }
            }
        }

        /** Moves the stack to a part: its offset and rotation, once the pre pass is done. */
        public void setupTransform(MatrixStack stack, RedirectRenderer<P> forPart, boolean pre) {
            if (!pre && forPart instanceof ModelPart p) {
                stack.last().translate(p.x / 16f, p.y / 16f, p.z / 16f).rotateZYX(p.zRot, p.yRot, p.xRot);
            }
        }

        public void swapOut() {
            swappedIn = false;
        }
    }

    /** One of CPM's parts: which part it stands for and the part it is drawn over. */
    public interface RedirectRenderer<P> {
        Object getPart();

        P getParent();
    }
}
