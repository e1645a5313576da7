/*
 * Stand-in for EMF's stateful model part: animationHolder, the runnable that animates its tree.
 */
package traben.entity_model_features.models.parts;

public class EMFModelPartWithState extends EMFModelPart {
    private Runnable animationHolder;

    public EMFModelPartWithState(EMFModelPartRoot root) {
        super(root);
    }

    void holdAnimation(Runnable animation) {
        animationHolder = animation;
    }
}
