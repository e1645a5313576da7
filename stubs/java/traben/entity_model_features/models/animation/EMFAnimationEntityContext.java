/*
 * Stand-in for EMF's entity context: the entity being rendered and whether a pause condition holds
 * its animation.
 */
package traben.entity_model_features.models.animation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import traben.entity_model_features.utils.EMFEntity;

public final class EMFAnimationEntityContext {
    public static final List<Function<EMFEntity, Boolean>> PAUSE_CONDITIONS = new CopyOnWriteArrayList<>();

    private static EMFEntity entity;

    private EMFAnimationEntityContext() {
    }

    public static EMFEntity getEMFEntity() {
        return entity;
    }

    public static void setCurrentEntity(EMFEntity e) {
        entity = e;
    }

    public static boolean isEntityAnimPausedWrapped() {
        EMFEntity e = entity;
        return e != null && PAUSE_CONDITIONS.stream().anyMatch(c -> Boolean.TRUE.equals(c.apply(e)));
    }
}
