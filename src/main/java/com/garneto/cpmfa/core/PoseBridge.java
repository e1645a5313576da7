/*
 * Runs around CPM's posing of a player model: beforeCpmPose gathers the holder's redirect
 * renderers for player parts into three parallel static arrays, resets the root pose and part
 * scales, and passes the arrays with a count to the EMF adapter. afterCpmPose only reports a debug
 * value, and onSwapOut notifies the adapter and repeats the reset. The arrays are scratch space
 * filled and emptied within one call, so the adapter may read only the first n entries and only
 * during its beforeCpmPose call.
 */
package com.garneto.cpmfa.core;

import com.garneto.cpmfa.CpmFaCompat;
import com.garneto.cpmfa.emf.EmfAdapter;
import com.garneto.cpmfa.era.SubmitEra;
import com.tom.cpm.shared.animation.AnimationEngine;
import com.tom.cpm.shared.animation.AnimationState;
import com.tom.cpm.shared.model.PartRoot;
import com.tom.cpm.shared.model.PlayerModelParts;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;

/**
 * The platform-free core of the pose bridge between CPM's redirect renderers
 * and the EMF adapter.
 *
 * <p>Before CPM poses a player model, the root pose and the scales of CPM's
 * own parts are reset and the parts are handed to the EMF adapter; after CPM
 * swaps its parts back out, the same reset is done again.
 */
public final class PoseBridge {

    /** Max renderers handled per holder. */
    public static final int MAX = 6;

    /**
     * Entry i of OWN, UNDER and PARTS describes one renderer: CPM's part, its parent part and its
     * player part value.
     */
    private static final ModelPart[] OWN = new ModelPart[MAX];
    private static final ModelPart[] UNDER = new ModelPart[MAX];

    private static final PlayerModelParts[] PARTS = new PlayerModelParts[MAX];

    private PoseBridge() {
    }

    /**
     * Before CPM poses a player model in player animation mode: reset the root
     * pose and the scales of CPM's parts, then let the EMF adapter apply its
     * pose to them.
     */
    public static void beforeCpmPose(ModelRenderManager.RedirectHolder<?, ?, ?, ?> holder, AnimationState state) {
        if (!(holder.model instanceof PlayerModel model)) return;
        if (holder.def == null || state == null) return;
        if (state.animationMode != AnimationEngine.AnimationMode.PLAYER) return;

        int n = collect(holder);
        if (n == 0) return;

        try {
            SubmitEra.resetRootPose(model);
            for (int i = 0; i < n; i++) {
                resetScale(OWN[i]);
            }
            EmfAdapter adapter = CpmFaCompat.adapter();
            // A return inside try still runs finally, so the arrays are emptied even without an
            // adapter; the reset above happens either way.
            if (adapter == null) return;
            adapter.beforeCpmPose(holder, state, OWN, UNDER, PARTS, n, FluidSetting.isOn());
        } finally {
            // Clearing keeps the static arrays from holding model parts between calls, and runs
            // even if the adapter throws.
            clear();
        }
    }

    /**
     * After CPM posed a player model, with debug enabled only: pass the right
     * arm's x rotation to the EMF adapter.
     */
    public static void afterCpmPose(ModelRenderManager.RedirectHolder<?, ?, ?, ?> holder, AnimationState state) {
        if (!Debug.ENABLED) return;
        EmfAdapter adapter = CpmFaCompat.adapter();
        if (adapter == null || holder.def == null || state == null) return;
        if (!(holder.model instanceof PlayerModel) || state.animationMode
                != AnimationEngine.AnimationMode.PLAYER) return;
        // NaN marks a missing or unreadable arm rotation and is still passed on, so the adapter is
        // called once per pose while debugging.
        float elem = Float.NaN;
        try {
            PartRoot root = holder.def.getModelElementFor(PlayerModelParts.RIGHT_ARM);
            if (root != null) {
                elem = root.getMainRoot().getRot().asVec3f(false).x;
            }
        } catch (Throwable ignored) {
            // Stays NaN.
        }
        adapter.afterCpmPose(state, elem);
    }

    /**
     * CPM swapped its parts back out: notify the EMF adapter, then reset the
     * root pose and the scales of CPM's player parts.
     */
    public static void onSwapOut(ModelRenderManager.RedirectHolder<?, ?, ?, ?> holder) {
        EmfAdapter adapter = CpmFaCompat.adapter();
        if (adapter != null) {
            // The adapter is notified before the reset, so it still sees the parts as CPM left
            // them.
            adapter.afterCpmRender(holder);
        }

        if (holder.model instanceof PlayerModel model) {
            SubmitEra.resetRootPose(model);
            List<? extends ModelRenderManager.RedirectRenderer<?>> list = holder.redirectRenderers;
            if (list == null) return;
            for (ModelRenderManager.RedirectRenderer<?> r : list) {
                // The language rejects instanceof between types it can prove unrelated, so the
                // renderer is first viewed as Object before testing for ModelPart.
                Object self = r;
                if (r.getPart() instanceof PlayerModelParts && self instanceof ModelPart own) {
                    resetScale(own);
                }
            }
        }
    }

    // -------------------------------------------------------------- helpers

    private static int collect(ModelRenderManager.RedirectHolder<?, ?, ?, ?> holder) {
        List<? extends ModelRenderManager.RedirectRenderer<?>> list = holder.redirectRenderers;
        if (list == null) return 0;
        int n = 0;

        for (ModelRenderManager.RedirectRenderer<?> r : list) {
            // Only renderers for player parts that are model parts themselves
            // and have a model part parent.
            if (!(r.getPart() instanceof PlayerModelParts part)) continue;
            Object self = r;
            if (!(self instanceof ModelPart own) || !(r.getParent() instanceof ModelPart under)) continue;
            // The cap is checked only after a renderer qualifies, so a seventh matching renderer
            // ends the loop and the first six are kept.
            if (n >= MAX) break;

            OWN[n] = own;
            UNDER[n] = under;
            PARTS[n] = part;
            n++;
        }

        return n;
    }

    private static void clear() {
        for (int i = 0; i < MAX; i++) {
            OWN[i] = null;
            UNDER[i] = null;
            PARTS[i] = null;
        }
    }

    private static void resetScale(ModelPart p) {
        p.xScale = 1f;
        p.yScale = 1f;
        p.zScale = 1f;
    }
}
