/*
 * Stand-in for EMF's manager: the count of entity renders, which the game bumps for each render.
 */
package traben.entity_model_features;

public final class EMFManager {
    private static final EMFManager INSTANCE = new EMFManager();

    public long entityRenderCount;

    public static EMFManager getInstance() {
        return INSTANCE;
    }
}
