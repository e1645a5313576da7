/*
 * Before CPM poses its model each render, beforeCpmPose looks for an EMF part beneath CPM's parts,
 * clears any earlier binding, and records up to six own/under part pairs with that root and EMF's
 * current entity render count. The animation hooks then act only on that root while the render
 * count still matches. In fluid mode onAnimationStart copies CPM's values into the EMF parts and
 * onAnimationEnd copies the animated values back; in non-fluid mode the run is refused. In fluid
 * mode the root is also animated at once while bound. When Debug is enabled, the nested Trace
 * gathers per-frame counters and logs a summary at most once per second.
 */
package com.garneto.cpmfa.emf.hook;

import com.garneto.cpmfa.CpmFaCompat;
import com.garneto.cpmfa.core.Debug;
import com.tom.cpm.shared.animation.AnimationState;
import com.tom.cpm.shared.model.PlayerModelParts;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import net.minecraft.client.model.geom.ModelPart;

import traben.entity_model_features.EMFAnimationApi;
import traben.entity_model_features.EMFManager;
import traben.entity_model_features.models.parts.EMFModelPart;
import traben.entity_model_features.models.parts.EMFModelPartRoot;

/**
 * Binds the EMF root found under a CPM-posed model to the current entity render.
 *
 * While bound in fluid mode, an EMF animation run on that root starts from CPM's pose
 * (copied into the EMF parts) and its result is copied back into CPM's parts. In
 * non-fluid mode animation runs on the bound root are suppressed.
 */
public final class RenderCountBinding extends HookBinding {

    /**
     * Caps how many part pairs are captured; a larger partCount is cut down to this at the min
     * below.
     */
    private static final int MAX = 6;

    /** This frame's captured parts: CPM's own and the parts underneath. */
    private final ModelPart[] own = new ModelPart[MAX];
    /**
     * Parallel to own: under[i] is the part beneath own[i], and only the first count entries are
     * valid.
     */
    private final ModelPart[] under = new ModelPart[MAX];
    private int count;

    /** The EMF root and the entity render count it is bound to. */
    private EMFModelPartRoot boundRoot;
    /**
     * Long.MIN_VALUE marks no binding; isBound also requires a non-null root, so an unbound state
     * never matches.
     */
    private long boundRender = Long.MIN_VALUE;

    /** Whether the bound pose runs in fluid mode. */
    private boolean boundFluid;

    @Override
    public String name() {
        return "render-count binding";
    }

    /** Seeds the EMF parts with CPM's pose before a bound animation run. */
    public boolean onAnimationStart(EMFAnimationApi.EMFAnimationHook.AnimationContext ctx, boolean cancelled) {
        if (Debug.ENABLED)
            Trace.hookStart(ctx.animatingModelRoot(), isBound(ctx.animatingModelRoot()), renderCount());

        // Runs on any other root, or on this root after the render count has moved on, pass
        // through unchanged by returning true.
        if (!isBound(ctx.animatingModelRoot())) return true;

        if (!boundFluid) return false;                // non-fluid mode: suppress the animation
        if (cancelled) return true;                 // not a real result to exchange
        for (int i = 0; i < count; i++)
            copy(own[i], under[i]); // start the animation from CPM's pose
        return true;
    }

    /** Copies the animated result back into CPM's parts. */
    public void onAnimationEnd(EMFAnimationApi.EMFAnimationHook.AnimationContext ctx, boolean cancelled) {
        // Nothing is copied back when the run was cancelled, ended with an error, or the binding
        // is non-fluid, so CPM keeps its own pose.
        if (cancelled || ctx.error() != null || !boundFluid) return;
        // Without this check, a result from another model or a later render would overwrite CPM's
        // parts.
        if (!isBound(ctx.animatingModelRoot())) return;
        for (int i = 0; i < count; i++)
            copy(under[i], own[i]);
        if (Debug.ENABLED) Trace.exchanged();
    }

    /** Before CPM poses its model: binds to the EMF root and, in fluid mode, runs its animation. */
    @Override
    public void beforeCpmPose(ModelRenderManager.RedirectHolder<?, ?, ?, ?> holder, AnimationState state,
                              ModelPart[] ownIn, ModelPart[] underIn, PlayerModelParts[] parts, int partCount, boolean fluid) {
        if (Debug.ENABLED) Trace.beginFrame(ownIn, underIn, parts, partCount);

        // Find the EMF root under CPM's parts.
        EMFModelPartRoot root = null;
        // Only the first under-part that is an EMFModelPart is used, and its root stands for the
        // whole model.
        for (int i = 0; i < partCount; i++) {
            if (underIn[i] instanceof EMFModelPart emf) {
                root = emf.getRoot();
                break;
            }
        }
        // Unbinding comes before the null check so an earlier binding never lingers on a model
        // without an EMF part, and stale parts are released.
        unbind();
        if (root == null) {
            if (Debug.ENABLED) Trace.applyStart(null, renderCount(), fluid);
            return;
        }

        // Example: partCount 8 gives count 6, so only the first six pairs take part in the
        // exchange.
        count = Math.min(partCount, MAX);
        System.arraycopy(ownIn, 0, own, 0, count);
        System.arraycopy(underIn, 0, under, 0, count);
        boundRoot = root;                       // we lock onto this model's animation
        // Storing the render count makes the binding expire as soon as EMF's entityRenderCount
        // advances, even if the same root animates again.
        boundRender = renderCount();
        boundFluid = fluid;
        if (Debug.ENABLED) Trace.applyStart(root, boundRender, fluid);

        // Running the animation here, inside the binding, makes both hooks see isBound true, so
        // the result reaches CPM's parts before it poses; Trace counts these runs as firedInApply.
        if (fluid) {
            root.oneTimeRunnable(); // run EMF's animation now, while bound
            root.animate();
        }
        if (Debug.ENABLED) Trace.applyEnd();
    }

    /** Records CPM's final right-arm rotation for the trace. */
    @Override
    public void afterCpmPose(AnimationState state, float elemRightArmXRot) {
        // Trace ignores this unless beginFrame opened a frame, which only happens when Debug is
        // enabled.
        Trace.afterCpmPose(elemRightArmXRot);
    }

    /** True if the root is the bound one within the same entity render. */
    private boolean isBound(EMFModelPartRoot root) {
        // Example: a root bound at count 41 and animated again at count 42 fails here and is
        // treated as outside the binding.
        return root != null && root == boundRoot && boundRender == renderCount();
    }

    private static long renderCount() {
        return EMFManager.getInstance().entityRenderCount;
    }

    /**
     * boundFluid is left as it was, which cannot matter while boundRoot is null because isBound
     * then fails.
     */
    private void unbind() {
        boundRoot = null;
        boundRender = Long.MIN_VALUE;
        for (int i = 0; i < MAX; i++) {
            own[i] = null;
            under[i] = null;
        }
        count = 0;
    }

    /** Raw-field copy from one bone to the other. */
    private static void copy(ModelPart from, ModelPart to) {
        to.x = from.x;
        to.y = from.y;
        to.z = from.z;
        to.xRot = from.xRot;
        to.yRot = from.yRot;
        to.zRot = from.zRot;
    }

    /** Rate-limited debug logging of the binding's per-frame state. */
    private static final class Trace {
        private static final long PERIOD_NS = 1_000_000_000L;
        private static long lastLog;

        private static boolean open, applying, fluid, rootSeen;
        private static Object root;
        private static long bindCount;
        private static long firstOutsideCount = Long.MIN_VALUE;
        private static ModelPart own, under;
        private static float cpmBefore = Float.NaN, emfAfter = Float.NaN, cpmAfter = Float.NaN, element = Float.NaN;
        private static int laterBound, outside, exchanges, firedInApply;

        static void beginFrame(ModelPart[] ownIn, ModelPart[] underIn, PlayerModelParts[] parts, int partCount) {
            // The previous frame is flushed before its counters are reset, so each summary
            // describes one whole frame.
            flush();
            open = true;
            applying = false;
            root = null;
            rootSeen = false;
            bindCount = Long.MIN_VALUE;
            firstOutsideCount = Long.MIN_VALUE;
            own = null;
            under = null;
            element = cpmAfter = emfAfter = cpmBefore = Float.NaN;
            outside = laterBound = exchanges = firedInApply = 0;
            // If several parts are the right arm, the last one wins; if none is, own and under
            // stay null and the values stay NaN.
            for (int i = 0; i < partCount; i++) {
                if (parts[i] == PlayerModelParts.RIGHT_ARM) {
                    own = ownIn[i];
                    under = underIn[i];
                    cpmBefore = own.xRot;
                }
            }
        }

        static void applyStart(Object emfRoot, long count, boolean on) {
            if (!open) return;
            root = emfRoot;
            rootSeen = emfRoot != null;
            bindCount = count;
            fluid = on;
            applying = true;
        }

        static void applyEnd() {
            if (!open) return;
            applying = false;
            if (under != null) emfAfter = under.xRot;
            if (own != null) cpmAfter = own.xRot;
        }

        static void hookStart(Object emfRoot, boolean bound, long count) {
            // Only runs on the root bound in this frame are counted.
            if (!open || emfRoot == null || emfRoot != root) return;
            // Bound runs between applyStart and applyEnd count as firedInApply and later ones as
            // laterBound; unbound runs count as outside, keeping the first one's render count.
            if (bound) {
                if (applying) firedInApply++;
                else laterBound++;
            } else {
                outside++;
                if (firstOutsideCount == Long.MIN_VALUE) firstOutsideCount = count;
            }
        }

        static void exchanged() { if (open) exchanges++; }

        static void afterCpmPose(float elemRightArmXRot) { if (open) element = elemRightArmXRot; }

        private static void flush() {
            if (!open) return;
            // Closing before the rate check means a skipped frame is dropped, not logged later.
            open = false;

            long now = System.nanoTime();
            // Example: after a log at 0 s, frames at 0.4 s and 0.8 s are dropped and the frame at
            // 1.2 s is logged.
            if (now - lastLog < PERIOD_NS) return;
            lastLog = now;

            StringBuilder sb = new StringBuilder("[cpmfacompat/debug] cpm=bound").append(" mode=").append(fluid ? "ON" : "OFF");

            // Without a root nothing else was recorded, so the line ends after the mode.
            if (!rootSeen) {
                sb.append(" emfRoot=none (no EMF part under CPM: pack not loaded or does not model the player)");
                CpmFaCompat.LOG.info(sb.toString());
                return;
            }

            sb.append(" emfRoot=yes").append(" emfCount=").append(bindCount);

            if (fluid) {
                sb.append(" hook=").append(firedInApply > 0 ? "fired" : "NOT-FIRED")
                        .append(" exchange=").append(exchanges > 0 ? "yes" : "NO")
                        .append(" | right_arm xRot cpmBefore=").append(Debug.f(cpmBefore))
                        .append(" emfAfter=").append(Debug.f(emfAfter))
                        .append(" cpmAfter=").append(Debug.f(cpmAfter))
                        .append(" cpmElement=").append(Debug.f(element))
                        .append(" | later FA runs in this render (re-run with the binding)=").append(laterBound);
            } else {
                // In non-fluid mode laterBound counts the runs that onAnimationStart refused,
                // hence the label.
                sb.append(" | right_arm xRot cpm=").append(Debug.f(cpmBefore))
                        .append(" cpmElement=").append(Debug.f(element))
                        .append(" | FA runs cancelled=").append(laterBound);
            }

            sb.append(" | FA runs on this root outside the binding=").append(outside);
            if (outside > 0) sb.append(" (first at emfCount=").append(firstOutsideCount).append(')');
            CpmFaCompat.LOG.info(sb.toString());
        }
    }
}
