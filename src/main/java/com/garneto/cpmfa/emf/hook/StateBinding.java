/*
 * Bridges a CPM player model and the EMF model root found beneath its parts. beforeCpmPose builds
 * a Binding and stores it on CPM's AnimationState through BindingSlot. In ON mode it then runs
 * EMF's animate() itself with the exchanging field set. EMF calls onAnimationStart, which loads
 * CPM's snapshot pose into EMF's parts, and then onAnimationEnd, which copies EMF's result onto
 * CPM's parts and model root. Any EMF run that reaches a bound tree outside that window is
 * cancelled and counted, while afterCpmPose and logPrevious only record and print diagnostics.
 */
package com.garneto.cpmfa.emf.hook;

import com.garneto.cpmfa.CpmFaCompat;
import com.garneto.cpmfa.core.BindingSlot;
import com.garneto.cpmfa.core.Debug;
import com.garneto.cpmfa.era.SubmitEra;
import com.tom.cpm.client.PlayerRenderStateAccess;
import com.tom.cpm.shared.animation.AnimationState;
import com.tom.cpm.shared.model.PlayerModelParts;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

import traben.entity_model_features.EMFAnimationApi;
import traben.entity_model_features.EMFManager;
import traben.entity_model_features.models.animation.state.EMFEntityRenderState;
import traben.entity_model_features.models.parts.EMFModelPart;
import traben.entity_model_features.models.parts.EMFModelPartRoot;
import traben.entity_texture_features.features.state.ETFEntityRenderState;
import traben.entity_texture_features.features.state.ETFState;

/**
 * Binds a CPM animation state to the EMF model root beneath it. In ON mode,
 * beforeCpmPose runs EMF's animation itself, feeding CPM's pose in and copying
 * EMF's result back onto CPM's parts; every other EMF run on a bound tree is
 * cancelled and counted.
 */
public final class StateBinding extends HookBinding {
	/**
	 * One CPM model's pairing of its own parts with the parts beneath them,
	 * built in beforeCpmPose and stored on the animation state.
	 */
	static final class Binding {
		final Model<?> model;
		final EMFModelPartRoot root;
		final ModelPart[] own;
		final ModelPart[] under;
		/**
		 * CPM's own part poses, captured when the binding is built and before EMF runs;
		 * onAnimationStart loads them into the parts beneath.
		 */
		final PartPose[] input;
		/**
		 * Number of paired parts: only the first n entries of the caller's arrays are copied, so
		 * every array must hold at least n entries and own must have no null among them.
		 */
		final int n;
		final boolean fluid;
		/**
		 * Index of the RIGHT_ARM part, or -1 if there is none; with duplicates the last one wins.
		 * rightLeg works the same way for RIGHT_LEG and is only read for the log.
		 */
		final int rightArm;
		final int rightLeg;

		/**
		 * CPM's model root seen at binding time; onAnimationStart compares it with the current
		 * root to split cancelled runs into submit and draw counts.
		 */
		ModelPart cpmRoot;
		Object player;
		/**
		 * True when ETF's current render state is an EMF state whose CPM animation state is the
		 * one being posed; ON mode only runs EMF when this holds.
		 */
		boolean stateMatches;
		/**
		 * Set whenever onAnimationStart sees this binding during the exchange, even if an earlier
		 * hook had cancelled the run; fed is set only when the run was not cancelled.
		 */
		boolean hookStarted;
		boolean fed;
		/** EMF's result was copied onto CPM's parts. */
		boolean exchanged;
		/**
		 * True when animate() had to run a second time with a bumped render count.
		 */
		boolean retried;
		/** EMF's root pose, applied to CPM's model root. */
		PartPose rootPose;
		int cancelledSubmit;
		int cancelledDraw;
		/**
		 * Right arm xRot at each stage, left as NaN when that stage never runs, for example in OFF
		 * mode or when there is no right arm.
		 */
		float inRightArm = Float.NaN;
		float emfRightArm = Float.NaN;
		float outRightArm = Float.NaN;
		float elemRightArm = Float.NaN;

		Binding(Model<?> model, EMFModelPartRoot root, ModelPart[] own, ModelPart[] under,
				PlayerModelParts[] parts, int n, boolean fluid) {
			this.model = model;
			this.root = root;
			this.n = n;
			this.fluid = fluid;
			this.own = new ModelPart[n];
			this.under = new ModelPart[n];
			this.input = new PartPose[n];
			int ra = -1;
			int rl = -1;
			for (int i = 0; i < n; i++) {
				this.own[i] = own[i];
				this.under[i] = under[i];
				this.input[i] = own[i].storePose();
				if (parts[i] == PlayerModelParts.RIGHT_ARM) {
					ra = i;
				}
				if (parts[i] == PlayerModelParts.RIGHT_LEG) {
					rl = i;
				}
			}
			this.rightArm = ra;
			this.rightLeg = rl;
		}
	}

	/** The binding whose EMF animate() beforeCpmPose is running, or null. */
	private Binding exchanging;

	/** Last binding per player, for the debug log. */
	private final Map<Object, Binding> last = new HashMap<>();

	@Override
	public String name() {
		return "AnimationState binding";
	}


	@Override
	public boolean onAnimationStart(EMFAnimationApi.EMFAnimationHook.AnimationContext ctx, boolean cancelled) {
		// A null result means the state carries no binding, or carries one built for a different
		// EMF root.
		Binding b = boundTo(ctx.activeState(), ctx.animatingModelRoot());
		if (b == null) {
			return true; // not a bound tree: EMF animates it normally
		}
		// Only the run started from beforeCpmPose gets through. If an earlier hook already
		// cancelled it, CPM's pose is not fed.
		if (b == exchanging) {
			b.hookStarted = true;
			if (!cancelled) {
				for (int i = 0; i < b.n; i++) {
					b.under[i].loadPose(b.input[i]); // feed EMF CPM's original pose
				}
				b.fed = true;
			}
			return true;
		}
		// Any other run on a bound tree is cancelled; count it by whether CPM's
		// model root is still the one seen at binding time.
		if (SubmitEra.cpmRoot(b.model) == b.cpmRoot && b.cpmRoot != null) {
			b.cancelledSubmit++;
		} else {
			b.cancelledDraw++;
		}
		// Returning false cancels this run. In OFF mode beforeCpmPose never sets exchanging, so
		// every EMF run on the bound tree is suppressed.
		return false;
	}

	@Override
	public void onAnimationEnd(EMFAnimationApi.EMFAnimationHook.AnimationContext ctx, boolean cancelled) {
		Binding b = exchanging;
		// Nothing is copied back for a cancelled or failed run, so CPM's parts keep the pose CPM
		// gave them and exchanged stays false.
		if (b == null || cancelled || ctx.error() != null) {
			return;
		}
		// Ignores the end of a run on any other tree that finishes while the exchange is open.
		if (boundTo(ctx.activeState(), ctx.animatingModelRoot()) != b) {
			return;
		}
		for (int i = 0; i < b.n; i++) {
			copy(b.under[i], b.own[i]);
		}
		// Carry EMF's root pose over to CPM's model root.
		b.rootPose = b.root.storePose();
		SubmitEra.applyRootPose(b.model, b.rootPose);
		b.exchanged = true;
	}

	@Override
	public void beforeCpmPose(ModelRenderManager.RedirectHolder<?, ?, ?, ?> modelHolder, AnimationState state,
			ModelPart[] own, ModelPart[] under, PlayerModelParts[] parts, int count, boolean fluid) {
		// The first part beneath that is an EMFModelPart supplies the root; parts before it that
		// are not EMF parts are skipped.
		Model<?> model = (Model<?>) modelHolder.model;
		EMFModelPartRoot root = null;
		for (int i = 0; i < count; i++) {
			if (under[i] instanceof EMFModelPart emf) {
				root = emf.getRoot();
				break;
			}
		}
		BindingSlot slot = (BindingSlot) state;
		// ETF's current render state: identifies the player and tells whether
		// EMF is animating this CPM state.
		ETFEntityRenderState mounted = ETFState.state();
		Object player = mounted != null ? mounted.uuid() : null;
		// Clearing the slot stops a binding left from an earlier frame from matching in
		// onAnimationStart.
		if (root == null) {
			slot.cpmfacompat$setBinding(null);
			if (player != null && Debug.due(player)) {
				CpmFaCompat.LOG.info("[cpmfacompat/debug] player={} cpm=bound mode={} emfRoot=none"
						+ " (no resource pack models the player: nothing to bridge)", Debug.id(player), fluid ? "ON" : "OFF");
			}
			return;
		}
		Binding b = new Binding(model, root, own, under, parts, count, fluid);
		b.player = player;
		b.cpmRoot = SubmitEra.cpmRoot(model);
		b.stateMatches = mounted instanceof EMFEntityRenderState && cpmStateOf(mounted) == state;
		// The binding is stored even in OFF mode or on a state mismatch, so onAnimationStart still
		// cancels other EMF runs on this tree.
		slot.cpmfacompat$setBinding(b);
		logPrevious(b); // log the previous binding for this player before it is replaced
		// EMF runs only in ON mode, only when the mounted state belongs to this CPM state, and
		// only when the root has an animation.
		if (!fluid || !b.stateMatches || !root.hasAnimation()) {
			return;
		}
		// Record the right arm before EMF runs, for the debug log.
		b.inRightArm = b.rightArm >= 0 ? own[b.rightArm].xRot : Float.NaN;
		root.oneTimeRunnable();
		// EMF's animate() calls back into onAnimationStart/onAnimationEnd for this binding.
		exchanging = b;
		try {
			root.animate();
			if (!b.hookStarted) {
				// The hook did not fire for this render count: bump it and animate again.
				EMFManager.getInstance().entityRenderCount++;
				b.retried = true;
				root.animate();
			}
		} finally {
			exchanging = null;
		}
		// emfRightArm reads EMF's part, and outRightArm reads CPM's part after the copy; the two
		// differ when onAnimationEnd skipped the copy.
		if (b.rightArm >= 0) {
			b.emfRightArm = under[b.rightArm].xRot;
			b.outRightArm = own[b.rightArm].xRot;
		}
	}

	@Override
	public void afterCpmPose(AnimationState state, float elemRightArmXRot) {
		// States without a Binding, such as those where no EMF root was found, are ignored.
		if (((BindingSlot) state).cpmfacompat$binding() instanceof Binding b) {
			b.elemRightArm = elemRightArmXRot;
		}
	}

	/** The binding on the state's CPM animation state, only if it was built for this EMF root. */
	private static Binding boundTo(EMFEntityRenderState st, EMFModelPartRoot root) {
		if (st == null || root == null) {
			return null;
		}
		AnimationState cpm = cpmStateOf(st);
		if (cpm == null) {
			return null;
		}
		return ((BindingSlot) cpm).cpmfacompat$binding() instanceof Binding b
				&& b.root == root ? b : null;
	}

	/**
	 * Null when the vanilla state does not expose a CPM animation state.
	 */
	private static AnimationState cpmStateOf(ETFEntityRenderState st) {
		EntityRenderState vanilla = st.vanillaState();
		return vanilla instanceof PlayerRenderStateAccess access ? access.cpm$getAnimationState() : null;
	}

	/**
	 * Copies position, rotation and scale only; any other ModelPart field on the target is left
	 * unchanged.
	 */
	private static void copy(ModelPart from, ModelPart to) {
		to.x = from.x;
		to.y = from.y;
		to.z = from.z;
		to.xRot = from.xRot;
		to.yRot = from.yRot;
		to.zRot = from.zRot;
		to.xScale = from.xScale;
		to.yScale = from.yScale;
		to.zScale = from.zScale;
	}

	private void logPrevious(Binding next) {
		if (!Debug.ENABLED || next.player == null) {
			return;
		}
		// put returns the binding it replaces, and that is the one logged; the new binding waits
		// for the next call.
		Binding prev = last.put(next.player, next);
		if (last.size() > 256) { // keep the map bounded: entries are never removed otherwise
			// With 257 entries the whole map is dropped. prev was already taken, so the current
			// line is still written, and only players seen again afterwards lose one log line.
			last.clear();
		}
		// Nothing is printed for a player's first binding, or when Debug.due says it is not yet
		// time.
		if (prev == null || !Debug.due(next.player)) {
			return;
		}
		StringBuilder s = new StringBuilder("[cpmfacompat/debug] player=").append(Debug.id(prev.player))
				.append(" cpm=bound mode=").append(prev.fluid ? "ON" : "OFF")
				.append(" emfRoot=yes stateMatch=").append(yn(prev.stateMatches));
		if (prev.fluid) {
			// The exchange stages in order.
			s.append(" hook=").append(prev.hookStarted ? "fired" : "NOT-FIRED")
					.append(" fed=").append(yn(prev.fed))
					.append(" exchange=").append(yn(prev.exchanged))
					.append(prev.retried ? " (retried with new render count)" : "")
					.append(" | right_arm xRot cpmBefore=").append(Debug.f(prev.inRightArm))
					.append(" emfAfter=").append(Debug.f(prev.emfRightArm))
					.append(" cpmAfter=").append(Debug.f(prev.outRightArm))
					.append(" cpmElement=").append(Debug.f(prev.elemRightArm));
			PartPose r = prev.rootPose;
			if (r != null) {
				s.append(" | root rx=").append(Debug.f(r.xRot()))
						.append(" ty=").append(Debug.f(r.y()))
						.append(" sy=").append(Debug.f(r.yScale()));
			}
			if (prev.rightLeg >= 0) {
				s.append(" right_leg sy=").append(Debug.f(prev.own[prev.rightLeg].yScale));
			}
			s.append(" | later FA runs cancelled: submit=").append(prev.cancelledSubmit)
					.append(" draw=").append(prev.cancelledDraw);
		} else {
			s.append(" | FA runs suppressed: submit=").append(prev.cancelledSubmit)
					.append(" draw=").append(prev.cancelledDraw);
		}
		CpmFaCompat.LOG.info(s.toString());
	}

	private static String yn(boolean b) {
		return b ? "yes" : "no";
	}
}
