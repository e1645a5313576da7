/*
 * The game's part in the stand-in host, once the mod started: renders one player whose CPM parts
 * sit over EMF's parts, opens CPM's gesture menu (clicking beside the switch, with a click already
 * taken, then on it) and the editor, saving each screen as a PNG in -Dstandin.screens
 * (run/screenshots by default), and renders the player again. -Dstandin.emfPaused=true makes EMF
 * pause the player, as another mod's pause condition would.
 */
package standin.host;

import com.garneto.cpmfa.core.FluidSetting;
import com.tom.cpl.gui.Frame;
import com.tom.cpl.gui.IGui;
import com.tom.cpl.gui.MouseEvent;
import com.tom.cpl.math.Box;
import com.tom.cpl.math.MatrixStack;
import com.tom.cpm.client.PlayerRenderManager;
import com.tom.cpm.client.SelfRenderer;
import com.tom.cpm.shared.animation.AnimationEngine;
import com.tom.cpm.shared.animation.AnimationState;
import com.tom.cpm.shared.definition.ModelDefinition;
import com.tom.cpm.shared.editor.gui.EditorGui;
import com.tom.cpm.shared.gui.GestureGui;
import com.tom.cpm.shared.model.PlayerModelParts;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.PlayerRenderState;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import traben.entity_model_features.EMFAnimationApi;
import traben.entity_model_features.EMFManager;
import traben.entity_model_features.models.animation.EMFAnimationEntityContext;
import traben.entity_model_features.models.animation.state.EMFEntityRenderState;
import traben.entity_model_features.models.parts.EMFModelPart;
import traben.entity_model_features.models.parts.EMFModelPartRoot;
import traben.entity_texture_features.features.state.ETFState;

public final class Example {
    private static final Logger LOG = LoggerFactory.getLogger("standin");

    private Example() {
    }

    public static void run() throws IOException, InterruptedException {
        if (Boolean.getBoolean("standin.emfPaused")) EMFAnimationApi.registerPauseCondition(e -> true);
        Player player = new Player();
        frames(player);
        menu(new GestureGui(new IGui(400, 240)), 400, 240, "gestures", true);
        menu(new EditorGui(new IGui(480, 270)), 480, 270, "editor", false);
        frames(player);
    }

    /** 30 renders of the player at 20 a second; the last one is reported. */
    private static void frames(Player player) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            player.render();
            Thread.sleep(50);
        }
        player.report();
    }

    /** Opens a CPM frame as CPM does, hovers the switch (the last element), optionally clicks, saves the screen. */
    static void menu(Frame frame, int width, int height, String name, boolean click) throws IOException {
        frame.initFrame(width, height);
        var sw = frame.getElements().get(frame.getElements().size() - 1);
        Box b = sw.getBounds();
        MouseEvent hover = new MouseEvent(b.x + b.w / 2, b.y + b.h / 2);
        LOG.info("[standin] {} {}x{}: {} at {}, reads {}", name, width, height, sw.getClass().getSimpleName(), b, state());
        if (click) {
            frame.mouseClick(new MouseEvent(2, height - 2));
            MouseEvent taken = new MouseEvent(hover.x, hover.y);
            taken.consume();
            frame.mouseClick(taken);
            LOG.info("[standin] {}: after a click beside it and an already taken click on it: {}", name, state());
            frame.mouseClick(new MouseEvent(hover.x, hover.y));
            Path config = Path.of(System.getProperty("standin.configDir", "run/config"), "cpm.json");
            LOG.info("[standin] {}: after a click on it: {}; {} holds {}", name, state(), config, Files.readString(config));
        }
        frame.draw(hover, 0, width, height);
        LOG.info("[standin] {}: tooltip {}", name, frame.getTooltip() == null ? "none" : frame.getTooltip().lines());
        Path png = Path.of(System.getProperty("standin.screens", "run/screenshots"), name + ".png");
        Files.createDirectories(png.getParent());
        frame.getGui().save(png);
        LOG.info("[standin] {}: saved {}", name, png);
    }

    private static String state() {
        return FluidSetting.isOn() ? "ON" : "OFF";
    }

    /** One player: CPM's parts over EMF's parts, the resource pack's animation on the EMF root. */
    public static final class Player {
        public final UUID uuid = UUID.fromString("5eedc0de-0000-4000-8000-000000000001");
        public final AnimationState state = new AnimationState();
        public final EMFModelPartRoot emfRoot = new EMFModelPartRoot();
        public final PlayerModel model = new PlayerModel(new PlayerRenderManager.RootModelPart());
        public final ModelRenderManager.RedirectHolder<PlayerModel, Object, ModelPart, Object> holder =
                new ModelRenderManager.RedirectHolder<>(model, new ModelDefinition(), state);
        public final Map<PlayerModelParts, ModelPart> cpm = new EnumMap<>(PlayerModelParts.class);
        public final Map<PlayerModelParts, ModelPart> emf = new EnumMap<>(PlayerModelParts.class);
        /** Of the last render: the right leg's matrix after setupTransform, the submitted matrix, the collector's. */
        public Matrix4f leg, submitted, collectorAfter;
        /** Of the last render: CPM's root pose before swapOut. */
        public PartPose root;
        /** Of the last render: whether EMF paused the player, and its own later run moved EMF's right arm. */
        public boolean paused, emfRunMoved;

        public Player() {
            state.animationMode = AnimationEngine.AnimationMode.PLAYER;
            model.emf$setEMFRootModel(emfRoot);
            for (PlayerModelParts p : PlayerModelParts.values()) {
                EMFModelPart under = new EMFModelPart(emfRoot);
                PlayerRenderManager.RedirectModelRenderer own = new PlayerRenderManager.RedirectModelRenderer(p, under);
                emf.put(p, under);
                cpm.put(p, own);
                holder.redirectRenderers.add(own);
            }
            // The resource pack's animation: the right arm swings on from the pose it is fed, the
            // root is lifted and tilted, the right leg stretched.
            emfRoot.setAnimation(() -> {
                ModelPart arm = emf.get(PlayerModelParts.RIGHT_ARM);
                arm.xRot = arm.xRot * 0.5f + 1f;
                emfRoot.y = 2f;
                emfRoot.xRot = 0.1f;
                emf.get(PlayerModelParts.RIGHT_LEG).yScale = 1.5f;
            });
        }

        /** One render of the player, in the game's order. */
        public void render() {
            EMFManager.getInstance().entityRenderCount++;
            ETFState.set(new EMFEntityRenderState(uuid, new PlayerRenderState(state)));
            EMFAnimationEntityContext.setCurrentEntity(() -> uuid);
            // The game's own pose, set on CPM's swapped-in parts.
            cpm.get(PlayerModelParts.RIGHT_ARM).xRot = 0.5f;
            holder.bindFirstSetup(true);
            for (var r : holder.redirectRenderers) {
                MatrixStack stack = new MatrixStack();
                holder.setupTransform(stack, r, true);
                holder.setupTransform(stack, r, false);
                if (r.getPart() == PlayerModelParts.RIGHT_LEG) leg = stack.last();
            }
            SelfRenderer.RenderCollector collector = new SelfRenderer.RenderCollector();
            ((PlayerRenderManager.RootModelPart) model.root()).submitSelf(collector);
            submitted = collector.submitted.get(0);
            collectorAfter = collector.pose().last();
            float emfArm = emf.get(PlayerModelParts.RIGHT_ARM).xRot;
            paused = EMFAnimationEntityContext.isEntityAnimPausedWrapped();
            emfRoot.animate();
            emfRunMoved = emf.get(PlayerModelParts.RIGHT_ARM).xRot != emfArm;
            root = model.root().storePose();
            holder.swapOut();
        }

        void report() {
            DecimalFormat f = new DecimalFormat("0.000");
            LOG.info("[standin] render {} with the switch {}: CPM right arm xRot {} (element {}), CPM root y {} xRot {};"
                            + " EMF paused the player {}, after swapOut {}; EMF's own later run moved its arm {}",
                    EMFManager.getInstance().entityRenderCount, state(), f.format(cpm.get(PlayerModelParts.RIGHT_ARM).xRot),
                    f.format(holder.def.getModelElementFor(PlayerModelParts.RIGHT_ARM).getMainRoot().getRot().x),
                    f.format(root.y()), f.format(root.xRot()), paused, EMFAnimationEntityContext.isEntityAnimPausedWrapped(),
                    emfRunMoved);
            LOG.info("[standin]   right leg matrix after setupTransform {}", leg.toString(f).replace("\n", " | "));
            LOG.info("[standin]   submitted matrix {}", submitted.toString(f).replace("\n", " | "));
            LOG.info("[standin]   after submitSelf the collector's pose is {}; after swapOut CPM's root is {}, right leg yScale {}",
                    collectorAfter.equals(new Matrix4f()) ? "identity" : "left changed",
                    model.root().storePose().equals(PartPose.ZERO) ? "neutral" : "posed", f.format(cpm.get(PlayerModelParts.RIGHT_LEG).yScale));
        }
    }
}
