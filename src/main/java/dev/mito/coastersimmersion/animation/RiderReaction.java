/*
 * Drives procedural rider reactions on a ride. Each frame, update reads ride forces from
 * RiderForces and smooths them into per-player State: head lean, turn and pitch, camera-follow
 * angles and hands-up progress. apply then adds the resulting arm and head angles onto an
 * AppliedPose. State and per-player Personality traits live in WeakHashMaps keyed by Player, and
 * clear empties both and resets the manual toggle. When no forces are available, relax fades the
 * state and removes it once every value is near zero.
 */
package dev.mito.coastersimmersion.animation;

import dev.mito.coastersimmersion.client.camera.CinematicCamera;
import dev.mito.coastersimmersion.client.ride.RideScope;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

public final class RiderReaction {

    /**
     * Arm lift target at full weightlessness, scaled by the rider-reactions amount.
     */
    private static final double ARM_LIFT = 62.0;
    private static final double ARM_SPREAD = 22.0;

    private static final double HEAD_LEAN = 9.0;
    private static final double HEAD_TURN = 3.0;
    private static final double HEAD_PITCH = 13.0;

    /**
     * Cap on head-angle change per unit of step; at the largest step of 0.1 a head angle moves at
     * most 7 per update.
     */
    private static final double MAX_HEAD_RATE = 70.0;

    /**
     * Time constants for exponential smoothing, where each update closes 1 - exp(-step/tau) of the
     * gap; with step 0.05 and HEAD_TAU 0.16 that is about 0.27 of the gap.
     */
    private static final double ARM_TAU = 0.2;
    private static final double HEAD_TAU = 0.16;

    /**
     * Full hands-up arm angle and spread; apply multiplies both by state.hands, which already
     * includes the personal reach.
     */
    private static final double HANDS_UP_ANGLE = 142.0;
    private static final double HANDS_UP_SPREAD = 26.0;
    private static final double BIG_DROP_BLOCKS = 7.0;
    private static final double DROP_SPEED = 7.0;
    private static final double EJECTOR_G = 0.45;
    private static final double THRILL_SPEED = 6.0;
    private static final double RELEASE_G = 1.3;
    /**
     * Minimum hold is scaled by the personal hold trait (0.7 to 1.8), so committed hands stay up
     * for roughly 0.84 to 2.16 before they can drop.
     */
    private static final double MIN_HOLD = 1.2;
    /**
     * Base rise and fall durations, each scaled by the personal speed trait.
     */
    private static final double HANDS_RISE = 0.85;
    private static final double HANDS_FALL = 1.15;

    // Deterministic roll in [0, 1) per player that changes every 10 game ticks.
    private static double draw(Player player) {
        // Dividing the game time by 10 means every draw within the same 10-tick window returns the
        // same value for a given player.
        long event = player.level().getGameTime() / 10L;
        long bits = player.getUUID().getMostSignificantBits()
                ^ player.getUUID().getLeastSignificantBits()
                ^ event * -7046029254386353131L;
        // Shift-xor-multiply steps spread the UUID and event bits across the word, and the top 53
        // bits then form the fraction.
        bits ^= bits >>> 33;
        bits *= -49064778989728563L;
        bits ^= bits >>> 33;
        return (bits >>> 11) / 9007199254740992.0;
    }

    /**
     * Fixed per-player traits derived only from the UUID, so a player reacts the same way every
     * time the entry is rebuilt.
     */
    private record Personality(double threshold, double speed, double hold, double reach) {

        static Personality of(UUID id, double chance) {
            // Each trait reads the XOR of the UUID halves at a different 16-bit shift, so the four
            // traits vary independently of one another.
            long bits = id.getMostSignificantBits() ^ id.getLeastSignificantBits();
            double reluctance = fraction(bits);
            double speed = fraction(bits >> 16);
            double hold = fraction(bits >> 32);
            double reach = fraction(bits >> 48);
            // Threshold ranges from 4.2 up to just under 17.5 blocks of descent.
            double threshold = BIG_DROP_BLOCKS * (0.6 + reluctance * 1.9);
            // Resulting ranges are speed 0.75 to 1.35, hold 0.7 to 1.8 and reach 0.88 to 1.08.
            return new Personality(threshold, 0.75 + speed * 0.6, 0.7 + hold * 1.1, 0.88 + reach * 0.2);
        }

        // Maps the bits to a stable value in [0, 1).
        private static double fraction(long bits) {
            // The unsigned shift clears the sign bit, so the remainder is never negative; the
            // result is the last four decimal digits divided by 10000.
            return (bits >>> 1) % 10_000L / 10_000.0;
        }
    }

    private static final Map<Player, Personality> PERSONALITIES =
            new WeakHashMap<>();

    /**
     * frame starts at -1 so the first update never matches the per-frame cache. hands is the eased
     * progress times reach, and handsProgress stays within 0 to 1.
     */
    private static final class State {
        double lift;
        double lean;
        double turn;
        double pitch;
        double hands;
        boolean rolled;
        boolean wantsHands;
        double handsProgress;
        boolean committed;
        double heldFor;
        double clock;
        double viewPitch;
        double viewRoll;
        long frame = -1L;
    }

    private static final Map<Player, State> STATES = new WeakHashMap<>();

    /**
     * Single global toggle, consulted only for the local player in hands-up mode 1.
     */
    private static boolean manualHandsRaised;

    private RiderReaction() {
    }

    public static void clear() {
        STATES.clear();
        PERSONALITIES.clear();
        manualHandsRaised = false;
    }

    /**
     * The toggle only flips in manual mode 1 and when the ride scope allows rider effects.
     */
    public static void toggleManualHands(Player player) {
        if (ImmersionClientConfig.handsUpMode() == 1
                && RideScope.allows(RideScope.Effect.RIDER, player)) {
            manualHandsRaised = !manualHandsRaised;
        }
    }

    public static boolean apply(Player player, AppliedPose pose, double dt, long frame) {
        return apply(player, pose, dt, frame, true);
    }

    /**
     * Returns false when there is no state, for example after relax has removed it. Otherwise the
     * angles are added to the pose's existing vectors rather than replacing them.
     */
    public static boolean apply(
            Player player, AppliedPose pose, double dt, long frame, boolean allowHands) {
        State state = update(player, dt, frame);
        if (state == null) {
            return false;
        }
        // Suppression runs before the angles are read, so the hands fall back smoothly instead of
        // snapping down.
        if (!allowHands) {
            suppressHands(player, state, dt);
        }

        double blend = allowHands ? Math.min(1.0, state.hands) : 0.0;
        // With hands at 0.5, each arm lifts 71 and spreads 13.
        double lift = allowHands ? state.hands * HANDS_UP_ANGLE : 0.0;
        double spread = allowHands ? state.hands * HANDS_UP_SPREAD : 0.0;
        double sway = allowHands ? state.hands * 3.2 : 0.0;
        // Different frequencies and a phase offset keep the two arms swaying out of step.
        double rightSway = sway * Math.sin(state.clock * 2.9);
        double leftSway = sway * Math.sin(state.clock * 2.3 + 1.7);
        add(pose.rightArm, (float) -(lift + rightSway), 0f, (float) -(spread + rightSway * 0.4));
        add(pose.leftArm, (float) -(lift + leftSway), 0f, (float) (spread + leftSway * 0.4));

        // follow blends the head between its own pitch and the smoothed camera pitch. At 0.5, half
        // of each is used; at 1, own pitch drops out entirely.
        double follow = ImmersionClientConfig.headFollowsCamera();
        double viewPitch = state.viewPitch * follow;
        double ownLean = state.lean;
        double ownPitch = state.pitch * (1.0 - follow);
        add(pose.head,
                (float) (ownPitch - (allowHands ? state.hands * HEAD_LEAN : 0.0) + viewPitch),
                (float) state.turn,
                (float) -ownLean);
        return true;
    }

    /**
     * Drops the hands at the base fall rate, ignoring the personal speed and reach traits, and
     * clears the decision so nothing re-rolls while hands are disallowed.
     */
    private static void suppressHands(Player player, State state, double dt) {
        if (player == Minecraft.getInstance().player) manualHandsRaised = false;
        state.committed = false;
        state.wantsHands = false;
        state.rolled = false;
        state.heldFor = 0.0;
        // The clamp keeps the step between 0.0001 and 0.1, so a zero dt or a long stall cannot
        // stall or jump the smoothing.
        double step = Math.max(0.0001, Math.min(dt, 0.1));
        state.handsProgress = Math.max(0.0, state.handsProgress - step / HANDS_FALL);
        state.hands = ease(state.handsProgress);
    }

    /**
     * Clears only the decision and leaves handsProgress as it is, so the next update lowers the
     * hands gradually.
     */
    public static void cancelHands(Player player) {
        manualHandsRaised = false;
        State state = STATES.get(player);
        if (state != null) {
            state.committed = false;
            state.wantsHands = false;
            state.rolled = false;
            state.heldFor = 0.0;
        }
    }

    public static State update(Player player, double dt, long frame) {
        double step = Math.max(0.0001, Math.min(dt, 0.1));
        double amount = ImmersionClientConfig.riderReactions();
        // A reactions amount of zero or less yields no forces and takes the relax path.
        RiderForces.Forces forces = amount <= 0.0 ? null : RiderForces.of(player, dt, frame);
        State seen = STATES.get(player);
        // Repeated calls within one frame return the cached state without advancing the smoothing
        // a second time.
        if (seen != null && seen.frame == frame) {
            return seen;
        }
        if (forces == null) {
            State relaxed = relax(player, step);
            if (relaxed != null) {
                relaxed.frame = frame;
            }
            return relaxed;
        }

        State state = STATES.computeIfAbsent(player, key -> new State());
        state.frame = frame;

        // Normal weight (vertical 1) gives 0 and zero g gives 1; vertical 0.4 gives 0.6, for a
        // lift target of 37.2 times the amount.
        double weightless = Math.min(1.0, Math.max(0.0, 1.0 - forces.vertical));
        state.lift += (weightless * ARM_LIFT * amount - state.lift) * (1.0 - Math.exp(-step / ARM_TAU));

        double follow = 1.0 - Math.exp(-step / HEAD_TAU);
        double maxStep = MAX_HEAD_RATE * step;
        // approach combines the exponential follow with the MAX_HEAD_RATE cap.
        state.lean = approach(state.lean, forces.lateral * HEAD_LEAN * amount, follow, maxStep);
        state.turn = approach(state.turn, forces.lateral * HEAD_TURN * amount, follow, maxStep);
        state.pitch = approach(state.pitch, forces.longitudinal * HEAD_PITCH * amount, follow, maxStep);

        double neck = 1.0 - Math.exp(-step / HEAD_TAU);
        state.viewPitch += (CinematicCamera.viewPitch() - state.viewPitch) * neck;
        state.viewRoll += (CinematicCamera.viewRoll() - state.viewRoll) * neck;

        updateHandsUp(player, state, forces, step);
        return state;
    }

    private static void updateHandsUp(
            Player player, State state, RiderForces.Forces forces, double step) {
        state.clock += step;
        Personality who = PERSONALITIES.computeIfAbsent(player,
                key -> Personality.of(key.getUUID(), ImmersionClientConfig.handsUpChance()));

        // Hands trigger only above the thrill speed, and only on a personal-threshold drop that is
        // descending fast or on ejector airtime.
        boolean moving = forces.speed > THRILL_SPEED;
        boolean bigDrop = forces.descent > who.threshold() && forces.climbRate < -DROP_SPEED;
        boolean ejector = forces.vertical < EJECTOR_G;
        boolean trigger = moving && (bigDrop || ejector);

        int mode = ImmersionClientConfig.handsUpMode();
        // Hands are off when hands-up is disabled or in mode 2. In mode 1 the local player's
        // toggle decides; otherwise the choice is automatic.
        if (!ImmersionClientConfig.handsUp() || mode == 2) {
            state.committed = false;
            state.rolled = false;
        } else if (mode == 1 && player == Minecraft.getInstance().player) {
            state.committed = manualHandsRaised;
            state.rolled = false;
        } else if (state.committed) {
            state.heldFor += step;
            // Hands are released only after the personal minimum hold has passed, and then only on
            // strong positive g or when the ride slows.
            if (state.heldFor > MIN_HOLD * who.hold() && (forces.vertical > RELEASE_G || !moving)) {
                state.committed = false;
                state.wantsHands = false;
            }
        } else if (trigger) {
            // Roll only once per trigger so the decision holds for the whole element.
            if (!state.rolled) {
                state.rolled = true;
                state.wantsHands = draw(player) < ImmersionClientConfig.handsUpChance();
            }
            if (state.wantsHands) {
                state.committed = true;
                state.heldFor = 0.0;
            }
        } else {
            // Once the trigger ends, rolled resets so the next element gets a fresh draw.
            state.rolled = false;
        }

        // Committed with speed 1.0, progress climbs from 0 to 1 in 0.85. The 0.05 floor keeps the
        // divisor away from zero.
        double duration = (state.committed ? HANDS_RISE : HANDS_FALL) * who.speed();
        state.handsProgress += (state.committed ? 1.0 : -1.0) * step / Math.max(0.05, duration);
        state.handsProgress = Math.max(0.0, Math.min(1.0, state.handsProgress));
        state.hands = ease(state.handsProgress) * who.reach();
    }

    /**
     * Smoothstep: 0, 0.5 and 1 map to themselves, with zero slope at both ends.
     */
    private static double ease(double t) {
        return t * t * (3.0 - 2.0 * t);
    }

    public static double firstPersonLift(Player player) {
        State state = STATES.get(player);
        if (state == null) {
            return 0.0;
        }
        return state.hands * HANDS_UP_ANGLE;
    }

    /**
     * Returns null when there is no state, or when the state has faded below the thresholds and
     * been removed. Later lookups then report zero.
     */
    private static State relax(Player player, double step) {
        State state = STATES.get(player);
        if (state == null) {
            return null;
        }
        double fade = 1.0 - Math.exp(-step / ARM_TAU);
        state.lift -= state.lift * fade;
        state.lean -= state.lean * fade;
        state.turn -= state.turn * fade;
        state.pitch -= state.pitch * fade;
        state.committed = false;
        if (player == Minecraft.getInstance().player) manualHandsRaised = false;
        state.handsProgress = Math.max(0.0, state.handsProgress - step / HANDS_FALL);
        state.hands = ease(state.handsProgress);
        if (Math.abs(state.lift) < 0.05 && Math.abs(state.lean) < 0.05
                && Math.abs(state.turn) < 0.05 && Math.abs(state.pitch) < 0.05
                && state.hands < 0.002) {
            STATES.remove(player);
            return null;
        }
        return state;
    }

    public static double handsUpAmount(Player player) {
        State state = STATES.get(player);
        return state == null ? 0.0 : state.hands;
    }

    /**
     * First-person lean uses 70% of the smoothed head lean.
     */
    public static double firstPersonLean(Player player) {
        State state = STATES.get(player);
        return state == null ? 0.0 : state.lean * 0.7;
    }

    private static double approach(
            double current, double target, double follow, double maxStep) {
        // Example: current 0, target 10 and follow 0.27 give 2.7, unless maxStep is smaller, in
        // which case the step is clipped to maxStep.
        double delta = (target - current) * follow;
        if (delta > maxStep) {
            delta = maxStep;
        } else if (delta < -maxStep) {
            delta = -maxStep;
        }
        return current + delta;
    }

    /**
     * Mutates the vector in place, so effects from every caller add up on the same pose.
     */
    private static void add(Vector3f part, float x, float y, float z) {
        part.add(x, y, z);
    }
}
