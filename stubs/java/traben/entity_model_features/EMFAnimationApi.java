/*
 * Stand-in for EMF's animation API: the API version (-Dstandin.emfApi, 10 by default), animation
 * hooks, which EMF asks before each run of a model's animation and tells after it, and pause
 * conditions (refused when -Dstandin.emfPauseConditions=false).
 */
package traben.entity_model_features;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import traben.entity_model_features.models.animation.EMFAnimationEntityContext;
import traben.entity_model_features.models.animation.state.EMFEntityRenderState;
import traben.entity_model_features.models.parts.EMFModelPartRoot;
import traben.entity_model_features.utils.EMFEntity;

public final class EMFAnimationApi {
    /** The registered hooks, in order. */
    public static final List<EMFAnimationHook> HOOKS = new CopyOnWriteArrayList<>();

    private EMFAnimationApi() {
    }

    public static int getApiVersion() {
        return Integer.getInteger("standin.emfApi", 10);
    }

    public static boolean registerAnimationHook(EMFAnimationHook hook) {
        return HOOKS.add(hook);
    }

    public static boolean registerPauseCondition(Function<EMFEntity, Boolean> condition) {
        return !"false".equals(System.getProperty("standin.emfPauseConditions"))
                && EMFAnimationEntityContext.PAUSE_CONDITIONS.add(condition);
    }

    public static EMFEntity getCurrentEntity() {
        return EMFAnimationEntityContext.getEMFEntity();
    }

    public abstract static class EMFAnimationHook {
        /** Before a run; false cancels it. cancelled tells whether an earlier hook cancelled it. */
        public abstract boolean onAnimationStart(AnimationContext ctx, boolean cancelled);

        /** After a run or its cancellation, with the run's error if it failed. */
        public abstract void onAnimationEnd(AnimationContext ctx, boolean cancelled);

        public record AnimationContext(EMFModelPartRoot animatingModelRoot, EMFEntityRenderState activeState,
                Throwable error) {
        }
    }
}
