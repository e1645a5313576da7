/*
 * Stand-in for EMF's model part: a part of the tree under one EMF root.
 */
package traben.entity_model_features.models.parts;

import net.minecraft.client.model.geom.ModelPart;

public class EMFModelPart extends ModelPart {
    private final EMFModelPartRoot root;

    public EMFModelPart(EMFModelPartRoot root) {
        this.root = root == null ? (EMFModelPartRoot) this : root;
    }

    public EMFModelPartRoot getRoot() {
        return root;
    }
}
