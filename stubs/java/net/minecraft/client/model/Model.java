/*
 * Stand-in for Minecraft's Model with its root part; it carries the EMF part tree as EMF's own
 * mixin on models does (IEMFModel).
 */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

import traben.entity_model_features.models.IEMFModel;
import traben.entity_model_features.models.parts.EMFModelPartRoot;

public abstract class Model<S> implements IEMFModel {
    private final ModelPart root;
    private EMFModelPartRoot emfRoot;

    protected Model(ModelPart root) {
        this.root = root;
    }

    public ModelPart root() {
        return root;
    }

    @Override
    public boolean emf$isEMFModel() {
        return emfRoot != null;
    }

    @Override
    public EMFModelPartRoot emf$getEMFRootModel() {
        return emfRoot;
    }

    /** EMF replaced this model's parts with the tree a resource pack gives. */
    public void emf$setEMFRootModel(EMFModelPartRoot root) {
        emfRoot = root;
    }
}
