/*
 * CPM's pose passing through EMF's animation and back, through the mixins on CPM's redirect holder
 * and root part, on both EMF adapters; swap-out, limb scale, the root pose around submitSelf, the
 * cases the bridge leaves alone and its debug output.
 */
package com.garneto.cpmfa.core;

import static com.tom.cpm.shared.model.PlayerModelParts.RIGHT_ARM;
import static com.tom.cpm.shared.model.PlayerModelParts.RIGHT_LEG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garneto.cpmfa.TestHost;
import com.tom.cpl.math.MatrixStack;
import com.tom.cpm.client.PlayerRenderManager;
import com.tom.cpm.client.SelfRenderer;
import com.tom.cpm.shared.animation.AnimationEngine;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.host.Example.Player;
import traben.entity_model_features.EMFAnimationApi;
import traben.entity_model_features.models.animation.EMFAnimationEntityContext;

/**
 * Each test builds a fresh Player after TestHost.bridge has cleared EMF's hooks and pause
 * conditions. The hook adapter (API 10) and the legacy adapter (API 7) are each checked with the
 * switch ON and OFF. The debug test runs in a separate JVM per API.
 */
class PoseBridgeTest {
    /** The game's pose of CPM's right arm, and the example pack's animation of it: 0.5 * 0.5 + 1. */
    private static final float CPM_ARM = 0.5f, ANIMATED_ARM = 1.25f;

    @AfterEach
    void restore() {
        // A null override hands FluidSetting back to its stored setting. Clearing emfHolder
        // restores the legacy adapter's usual exchange path.
        FluidSetting.setTestOverride(null);
        System.clearProperty("standin.emfHolder");
    }

    /** One render of a new player with EMF at this API version and the switch ON or OFF. */
    private static Player render(int api, boolean on) {
        // The bridge comes first, so the adapter is chosen before the player renders. The override
        // then forces the switch regardless of the config file.
        TestHost.bridge(api);
        FluidSetting.setTestOverride(on);
        Player p = new Player();
        p.render();
        return p;
    }

    @Test
    void hookOnStartsEmfFromCpmsPoseAndHandsItsResultBack() {
        Player p = render(10, true);
        // ON must carry 1.25 into both the ModelPart and CPM's model element. The root must come
        // back with y 2 and xRot 0.1, and the leg's matrix must hold a y scale of 1.5 (m11).
        assertEquals(ANIMATED_ARM, p.cpm.get(RIGHT_ARM).xRot);
        assertEquals(ANIMATED_ARM, p.holder.def.getModelElementFor(RIGHT_ARM).getMainRoot().getRot().x);
        assertEquals(new PartPose(0, 2, 0, 0.1f, 0, 0, 1, 1, 1), p.root);
        assertEquals(1.5f, p.leg.m11(), 1e-6f);
    }

    @Test
    void hookOffKeepsCpmsPoseAndCancelsEmfsRun() {
        Player p = render(10, false);
        // OFF keeps CPM's 0.5 and a zero root pose, and EMF's own run must not have moved
        // anything.
        assertEquals(CPM_ARM, p.cpm.get(RIGHT_ARM).xRot);
        assertEquals(PartPose.ZERO, p.root);
        assertFalse(p.emfRunMoved);
    }

    @Test
    void legacyOnExchangesThroughAnimationHolderOrTheManualTrigger() {
        assertEquals(ANIMATED_ARM, render(7, true).cpm.get(RIGHT_ARM).xRot);
        // With the holder turned off, the legacy adapter has to use the manual trigger, and the
        // result must still be 1.25.
        System.setProperty("standin.emfHolder", "false");
        assertEquals(ANIMATED_ARM, render(7, true).cpm.get(RIGHT_ARM).xRot);
    }

    @Test
    void legacyOffPausesEmfWhileTheHolderIsSwappedIn() {
        Player p = render(7, false);
        assertEquals(CPM_ARM, p.cpm.get(RIGHT_ARM).xRot);
        // The player was paused during its render, but the pause check is false afterwards. The
        // pause is expected to last only while the holder is swapped in.
        assertTrue(p.paused);
        assertFalse(p.emfRunMoved);
        assertFalse(EMFAnimationEntityContext.isEntityAnimPausedWrapped());
    }

    @Test
    void swapOutResetsRootPoseAndPartScales() {
        TestHost.bridge(10);
        Player p = new Player();
        // The pose and scale are set by hand, so swapOut alone must reset them to the zero pose
        // and a scale of 1.
        p.model.root().y = 2;
        p.cpm.get(RIGHT_LEG).yScale = 1.5f;
        p.holder.swapOut();
        assertEquals(PartPose.ZERO, p.model.root().storePose());
        assertEquals(1f, p.cpm.get(RIGHT_LEG).yScale);
    }

    @Test
    void limbScaleAppliesAfterTheTransformOnly() {
        Player p = new Player();
        ModelPart leg = p.cpm.get(RIGHT_LEG);
        leg.yScale = 1.5f;
        MatrixStack pre = new MatrixStack(), after = new MatrixStack();
        // The same leg is set up once with true and once with false. Only the false call is
        // expected to apply the 1.5 y scale; the true call leaves identity.
        p.holder.setupTransform(pre, (ModelRenderManager.RedirectRenderer<ModelPart>) leg, true);
        p.holder.setupTransform(after, (ModelRenderManager.RedirectRenderer<ModelPart>) leg, false);
        assertMatrix(new Matrix4f(), pre.last());
        assertMatrix(new Matrix4f().scale(1, 1.5f, 1), after.last());
    }

    @Test
    void rootPoseWrapsTheSubmissionOnlyWhenNotNeutral() {
        PlayerRenderManager.RootModelPart root = new PlayerRenderManager.RootModelPart();
        SelfRenderer.RenderCollector collector = new SelfRenderer.RenderCollector();
        // The first submission, at the neutral pose, must get identity. After y = 2 and xRot =
        // 0.1, it is a translation by 2/16 = 0.125 followed by rotateX(0.1). The collector's pose
        // must be back to identity afterwards, so the wrap undoes itself.
        root.submitSelf(collector);
        root.y = 2;
        root.xRot = 0.1f;
        root.submitSelf(collector);
        assertMatrix(new Matrix4f(), collector.submitted.get(0));
        assertMatrix(new Matrix4f().translate(0, 2 / 16f, 0).rotateX(0.1f), collector.submitted.get(1));
        assertMatrix(new Matrix4f(), collector.pose().last());
    }

    private static void assertMatrix(Matrix4f expected, Matrix4f actual) {
        // Each element may differ by up to 1e-6. The supplier builds the failure message only when
        // the check fails.
        assertTrue(expected.equals(actual, 1e-6f), actual::toString);
    }

    @Test
    void leavesAlonePausedEntitiesOtherModesAndOtherModels() {
        TestHost.bridge(7);
        // This pause condition matches every entity, so the legacy adapter must leave the arm at
        // 0.5 even with the switch ON.
        EMFAnimationApi.registerPauseCondition(e -> true);
        FluidSetting.setTestOverride(true);
        Player paused = new Player();
        paused.render();
        assertEquals(CPM_ARM, paused.cpm.get(RIGHT_ARM).xRot);

        TestHost.bridge(10);
        Player hand = new Player();
        // The HAND animation mode must leave both the arm and the root pose alone.
        hand.state.animationMode = AnimationEngine.AnimationMode.HAND;
        hand.render();
        assertEquals(CPM_ARM, hand.cpm.get(RIGHT_ARM).xRot);
        assertEquals(PartPose.ZERO, hand.root);

        Player other = render(10, true);
        // This holder wraps a Model other than the player's but shares its definition, state and
        // renderers, so only the model differs.
        var notPlayer = new ModelRenderManager.RedirectHolder<Model<?>, Object, ModelPart, Object>(
                new Model<Object>(new PlayerRenderManager.RootModelPart()) {}, other.holder.def, other.state);
        notPlayer.redirectRenderers.addAll(other.holder.redirectRenderers);
        // The earlier render moved the arm to 1.25. Resetting it to 0.5 means an unchanged 0.5
        // shows that bindFirstSetup skipped the animation.
        other.cpm.get(RIGHT_ARM).xRot = CPM_ARM;
        notPlayer.bindFirstSetup(true);
        assertEquals(CPM_ARM, other.cpm.get(RIGHT_ARM).xRot);
    }

    @Test
    void debugLinesComeFromBothAdaptersAtMostOnceASecond() throws Exception {
        for (String api : new String[] {"10", "7"}) {
            String out = TestHost.run(TestHost.classPath(), "-Dcpmfacompat.debug=true", "-Dstandin.emfApi=" + api,
                    "standin.launch.Main", "fabric");
            // Each API runs in its own JVM. Between 2 and 9 lines for the player are accepted: the
            // run gives at least two, and a limit of one a second keeps the count below 10. The
            // hook adapter's line shows the animated 1.250, and the legacy adapter's line shows
            // its mode.
            long lines = out.lines().filter(l -> l.contains("[cpmfacompat/debug] player=5eedc0de")).count();
            assertTrue(lines >= 2 && lines < 10, out);
            assertTrue(out.contains(api.equals("10") ? "cpmElement=1.250" : "adapter=legacy mode=ON bound=true"), out);
        }
    }
}
