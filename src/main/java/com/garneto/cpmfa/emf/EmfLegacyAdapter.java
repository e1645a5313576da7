/*
 * Bridges CPM's posing of one player holder with EMF's animation of the same player. init looks up
 * two private EMF fields by reflection and registers shouldPause with EMF. beforeCpmPose then runs
 * once per pose: it checks that the holder's model has an EMF root and EMF parent parts, and takes
 * the OFF, paused or ON path. The pausedHolder and pausedEntity pair is shared state between
 * beforeCpmPose (which sets it), shouldPause (which EMF calls) and afterCpmRender (which clears
 * it). The arrays own, under and parts are parallel, and only their first n entries are read.
 */
package com.garneto.cpmfa.emf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.garneto.cpmfa.CpmFaCompat;
import com.garneto.cpmfa.core.Debug;
import com.tom.cpm.shared.animation.AnimationState;
import com.tom.cpm.shared.model.PlayerModelParts;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.client.model.geom.ModelPart;

import traben.entity_model_features.EMFAnimationApi;
import traben.entity_model_features.EMFManager;
import traben.entity_model_features.models.IEMFModel;
import traben.entity_model_features.models.animation.EMFAnimationEntityContext;
import traben.entity_model_features.models.parts.EMFModelPart;
import traben.entity_model_features.models.parts.EMFModelPartRoot;
import traben.entity_model_features.models.parts.EMFModelPartWithState;
import traben.entity_model_features.utils.EMFEntity;

/**
 * Adapter for EMF 3.0.x without an animation hook.
 *
 * <p>We drive the player's EMF part tree ourselves, through EMF's {@code animationHolder} when it is reachable and
 * through {@link EMFModelPartRoot#triggerManualAnimation} otherwise.
 *
 * <p>CPM's pose goes into EMF's parts, EMF animates its own pose onto them, and the result is copied back.
 *
 * <p>For Model-OFF the pause is bound to the redirect holder and entity being posed, and released once CPM's
 * render of that holder ends.
 */
public final class EmfLegacyAdapter implements EmfAdapter {
    /** EMF's {@code animationHolder} runnable, run directly when reachable. */
    private Field animatorField;

    /** Render count EMF last animated the root on; only used for the debug report. */
    private Field lastRunField;
    /**
     * True only when EMF accepted the pause condition. It stays false when registration returns
     * false or the method is missing, and then beforeCpmPose never binds a pause.
     */
    private boolean offSupported;

    // Set before CPM poses a holder and cleared after CPM's render of that holder.
    private ModelRenderManager.RedirectHolder<?, ?, ?, ?> pausedHolder;
    /**
     * Paired with pausedHolder; shouldPause needs both to be non-null, so nulls mean nothing is
     * paused.
     */
    private UUID pausedEntity;

    @Override
    public String name() {
        return "legacy (EMF 3.0.x, no animation hook)";
    }

    @Override
    public boolean init() {
        try {
            this.animatorField = EMFModelPartWithState.class.getDeclaredField("animationHolder");
            this.animatorField.setAccessible(true);
        } catch (Throwable t) {
            this.animatorField = null;
            CpmFaCompat.LOG.info("[cpmfacompat] EMF animationHolder not reachable ({}), using triggerManualAnimation", t.toString());
        }
        try {
            this.lastRunField = EMFModelPartRoot.class.getDeclaredField("lastMobCountAnimatedOn");
            this.lastRunField.setAccessible(true);
        } catch (Throwable t) {
            this.lastRunField = null;
        }
        // Older EMF lacks registerPauseCondition; then Model-OFF is reported as unavailable.
        try {
            this.offSupported = EMFAnimationApi.registerPauseCondition(this::shouldPause);
        } catch (LinkageError e) {
            this.offSupported = false;
        }
        return true;
    }

    @Override
    public boolean supportsOff() {
        return this.offSupported;
    }

    /**
     * {@code true} only for the entity we are posing right now AND only while its holder is swapped in.
     */
    private Boolean shouldPause(EMFEntity e) {
        // Each field is copied into a local once, so the null check and the comparison use the
        // same value.
        UUID p = this.pausedEntity;
        if (p == null || e == null) return false;
        ModelRenderManager.RedirectHolder<?, ?, ?, ?> h = this.pausedHolder;
        // swappedIn is checked too, so a bound pause stops applying once the holder is swapped
        // out, even before afterCpmRender clears it.
        return h != null && h.swappedIn && p.equals(e.etf$getUuid());
    }

    private void release() {
        this.pausedHolder = null;
        this.pausedEntity = null;
    }

    @Override
    public void afterCpmRender(ModelRenderManager.RedirectHolder<?, ?, ?, ?> holder) {
        // Identity comparison: the end of a render for any other holder leaves the current pause
        // in place.
        if (holder == this.pausedHolder) {
            release();
        }
    }

    @Override
    public void beforeCpmPose(ModelRenderManager.RedirectHolder<?, ?, ?, ?> holder, AnimationState state,
            ModelPart[] own, ModelPart[] under, PlayerModelParts[] parts, int n, boolean fluid) {
        // Clearing first means a previous binding never outlives the next pose, and the unbound
        // and ON paths always leave no pause.
        release();
        EMFEntity entity = EMFAnimationApi.getCurrentEntity();
        UUID uuid = entity == null ? null : entity.etf$getUuid();
        boolean dbg = Debug.due(uuid);
        Object model = holder.model;
        // root is null unless the model implements IEMFModel and reports itself as an EMF model.
        EMFModelPartRoot root = model instanceof IEMFModel m && m.emf$isEMFModel() ? m.emf$getEMFRootModel() : null;
        // Bind only when at least one of CPM's parent parts is an EMF part.
        boolean emfParts = false;
        for (int i = 0; i < n; i++) {
            // Any single EMF part among the first n parents is enough; with n of zero this stays
            // false and nothing is bound.
            emfParts |= under[i] instanceof EMFModelPart;
        }
        if (root == null || entity == null || !emfParts) {
            if (dbg) Debug.log("player={} adapter=legacy bound=false reason={}", Debug.id(uuid),
                    entity == null
                            ? "no EMF entity in context"
                            : root == null ? "player model not customised by EMF (no pack?)" : "CPM parents are not EMF parts");
            return;
        }
        long count = EMFManager.getInstance().entityRenderCount;
        // OFF path: no pose is exchanged, and when offSupported is false nothing is bound at all;
        // the call only logs.
        if (!fluid) {
            // Model-OFF: pause EMF for this entity until CPM's render of this holder ends.
            if (this.offSupported) {
                this.pausedHolder = holder;
                this.pausedEntity = uuid;
            }
            if (dbg) Debug.log("player={} adapter=legacy mode=OFF bound=true count={} pause={}",
                    Debug.id(uuid), count, this.offSupported ? "on until CPM swapOut" : "UNAVAILABLE (EMF < 3.0.7)");
            return;
        }
        // EMF has paused this entity's animation; don't force an animate pass on top of it.
        if (EMFAnimationEntityContext.isEntityAnimPausedWrapped()) {
            if (dbg) Debug.log("player={} adapter=legacy mode=ON bound=true count={} forced=skipped (entity paused in EMF) exchange=none",
                    Debug.id(uuid), count);
            return;
        }
        // Mode ON: copy CPM's pose into EMF's parts, animate, copy back. Read the epoch BEFORE,
        // so the verdict separates "our call ran" from "EMF already animated this render".
        int ra = indexOf(parts, n, PlayerModelParts.RIGHT_ARM);
        int body = indexOf(parts, n, PlayerModelParts.BODY);
        int head = indexOf(parts, n, PlayerModelParts.HEAD);
        float cpmIn = ra < 0 ? Float.NaN : own[ra].xRot;
        float emfStale = ra < 0 ? Float.NaN : under[ra].xRot;
        String input = body >= 0 && head >= 0
                ? "body.xRot=" + Debug.f(own[body].xRot) + " body.y=" + Debug.f(own[body].y) + " head.y=" + Debug.f(own[head].y)
                : "?";
        // Sampled before the copy and the animate call, so it reflects EMF's own earlier run in
        // this render, if any.
        long before = lastRun(root);
        for (int i = 0; i < n; i++) copy(own[i], under[i]);
        String how = animate(root);
        // Read before the copy back, so it shows EMF's animated value rather than the value CPM
        // ends up with.
        float emfOut = ra < 0 ? Float.NaN : under[ra].xRot;
        // Every one of the n CPM parts is overwritten with EMF's result, including parts EMF left
        // untouched, which just get back their own copied values.
        for (int i = 0; i < n; i++) copy(under[i], own[i]);
        if (dbg) {
            long after = lastRun(root);
            // Example with count=42: before=41 and after=42 gives "ran via …"; before=42 gives
            // "already animated"; before=41 and after=41 gives "NOT run (guard 41 != 42)".
            String forced = !root.hasAnimation()
                    ? "no-op (player model has no EMF animations)"
                    : after == Long.MIN_VALUE
                            ? "called via " + how + " (run not observable)"
                            : before == count ? "no-op (EMF had already animated this render)"
                                    : after == count ? "ran via " + how : "NOT run (guard " + after + " != count)";
            Debug.log("player={} adapter=legacy mode=ON bound=true count={} forced={} exchange=done input[{}] right_arm.xRot: cpm(in)={} emf(stale)={} emf(animated)={} cpm(out)={}",
                    Debug.id(uuid), count, forced, input,
                    Debug.f(cpmIn), Debug.f(emfStale), Debug.f(emfOut), Debug.f(ra < 0 ? Float.NaN : own[ra].xRot));
        }
    }

    /**
     * Returns the name of the path used, for the debug line. If the field value is not a Runnable,
     * for example null, it falls through to the manual trigger.
     */
    private String animate(EMFModelPartRoot root) {
        Field f = this.animatorField;
        if (f != null) {
            try {
                if (f.get(root) instanceof Runnable r) {
                    r.run();
                    return "animationHolder";
                }
            } catch (IllegalAccessException e) {
                // Clearing the field makes every later call use triggerManualAnimation directly.
                this.animatorField = null;
            }
        }
        // A fresh PoseStack is passed each time, so no caller transform reaches EMF's manual run.
        root.triggerManualAnimation(new PoseStack());
        return "triggerManualAnimation";
    }

    private long lastRun(EMFModelPartRoot root) {
        Field f = this.lastRunField;
        // Long.MIN_VALUE means "not observable", and the debug verdict checks for it before
        // comparing epochs.
        if (f == null) return Long.MIN_VALUE;
        try {
            return f.getLong(root);
        } catch (IllegalAccessException e) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Linear scan of the first n entries; returns the first match, or -1 if the part is absent.
     */
    private static int indexOf(PlayerModelParts[] parts, int n, PlayerModelParts p) {
        for (int i = 0; i < n; i++) {
            if (parts[i] == p) return i;
        }
        return -1;
    }

    /**
     * Copies only the offsets and the three rotations; scale, visibility and children are left as
     * they are on the target.
     */
    private static void copy(ModelPart from, ModelPart to) {
        to.x = from.x;
        to.y = from.y;
        to.z = from.z;
        to.xRot = from.xRot;
        to.yRot = from.yRot;
        to.zRot = from.zRot;
    }
}
