/*
 * Stand-in for EMF's model root: animate() runs the animation a resource pack gives (code set with
 * setAnimation) at most once per entity render count and not while a pause condition holds the
 * entity; each registered hook is asked before (a false cancels the run) and told after, with any
 * error. -Dstandin.emfHolder=false leaves animationHolder empty, as on an EMF without it.
 */
package traben.entity_model_features.models.parts;

import com.mojang.blaze3d.vertex.PoseStack;

import traben.entity_model_features.EMFAnimationApi;
import traben.entity_model_features.EMFAnimationApi.EMFAnimationHook.AnimationContext;
import traben.entity_model_features.EMFManager;
import traben.entity_model_features.models.animation.EMFAnimationEntityContext;
import traben.entity_model_features.models.animation.state.EMFEntityRenderState;
import traben.entity_texture_features.features.state.ETFState;

public class EMFModelPartRoot extends EMFModelPartWithState {
    private long lastMobCountAnimatedOn = -1;
    private Runnable animation;

    public EMFModelPartRoot() {
        super(null);
        if (!"false".equals(System.getProperty("standin.emfHolder"))) holdAnimation(this::animate);
    }

    public void setAnimation(Runnable animation) {
        this.animation = animation;
    }

    public boolean hasAnimation() {
        return animation != null;
    }

    /** EMF's pending one-time setup of a freshly loaded model; the stand-in's models have none. */
    public void oneTimeRunnable() {
    }

    public void animate() {
        long count = EMFManager.getInstance().entityRenderCount;
        if (animation == null || lastMobCountAnimatedOn == count || EMFAnimationEntityContext.isEntityAnimPausedWrapped()) return;
        lastMobCountAnimatedOn = count;
        EMFEntityRenderState state = ETFState.state() instanceof EMFEntityRenderState s ? s : null;
        AnimationContext ctx = new AnimationContext(this, state, null);
        boolean cancelled = false;
        for (var hook : EMFAnimationApi.HOOKS) cancelled |= !hook.onAnimationStart(ctx, cancelled);
        Throwable error = null;
        if (!cancelled) {
            try {
                animation.run();
            } catch (RuntimeException e) {
                error = e;
            }
        }
        AnimationContext end = new AnimationContext(this, state, error);
        for (var hook : EMFAnimationApi.HOOKS) hook.onAnimationEnd(end, cancelled);
    }

    public void triggerManualAnimation(PoseStack pose) {
        animate();
    }
}
