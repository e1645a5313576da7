/*
 * Stand-in for EMF's view of a model whose parts a resource pack replaced.
 */
package traben.entity_model_features.models;

import traben.entity_model_features.models.parts.EMFModelPartRoot;

public interface IEMFModel {
    boolean emf$isEMFModel();

    EMFModelPartRoot emf$getEMFRootModel();
}
