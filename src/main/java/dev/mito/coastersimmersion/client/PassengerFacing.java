package dev.mito.coastersimmersion.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.mito.coastersimmersion.client.ride.RideScope;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;
import dev.mito.coastersimmersion.content.seat.SeatFacing;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Keeps each rider's rendered body turned with the seat.
 *
 * The target yaw is the seat's yaw plus the quarter turn nearest to where the
 * player is looking, and the stored body yaw is eased toward it every tick.
 * The correction is applied to the model matrix at render time instead of
 * overwriting {@code yBodyRot}.
 */
public final class PassengerFacing {
	private PassengerFacing() {
	}

	/** Fraction of the remaining yaw error corrected each tick. */
	private static final float TURN_RATE = 0.25f;

	/** Previous and current eased body yaw per player. */
	private static final Map<UUID, float[]> aligned = new HashMap<>();

	public static void clear() {
		aligned.clear();
		postures.clear();
	}

	/** Size of one posture notch, in degrees. */
	private static final float STEP = 90f;
	/** Extra drift, past half a notch, before the posture changes. */
	private static final float HYSTERESIS = 10f;

	/** The seat notch each rider is keeping. */
	private static final Map<UUID, Integer> postures = new HashMap<>();

	/**
	 * Updates each rider's posture notch and eases the stored body yaw toward
	 * the seat's yaw plus that notch.
	 */
	public static void tick(Minecraft mc) {
		if (mc.level == null) {
			aligned.clear();
			return;
		}
		// Read the switch once per tick; when it is off no rider is aligned.
		boolean on = ImmersionClientConfig.lockBodyToSeat();
		aligned.keySet().removeIf(id -> !on);

		for (Player player : mc.level.players()) {
			if (!on)
				break;
			Entity vehicle = player.getVehicle();
			if (vehicle == null || !RideScope.allows(RideScope.Effect.RIDER, player)) {
				// Dropping both entries makes the next ride start from the live body yaw and a
				// fresh notch.
				aligned.remove(player.getUUID());
				postures.remove(player.getUUID());
				continue;
			}
			float[] entry = aligned.get(player.getUUID());
			if (entry == null) {
				// Seed both slots with the current body yaw so the first rendered frame does not
				// jump.
				entry = new float[] { player.yBodyRot, player.yBodyRot };
				aligned.put(player.getUUID(), entry);
			}
			// How far the player looks away from the seat's facing; the notch is the
			// nearest quarter turn to that.
			float lookOffset = Mth.degreesDifference(vehicle.getYRot(), player.getYRot());
			Integer notch = postures.get(player.getUUID());
			if (notch == null) {
				// lookOffset lies within -180..180, so the first notch is between -2 and 2.
				notch = Math.round(lookOffset / STEP);
			} else if (Math.abs(Mth.degreesDifference(notch * STEP, lookOffset)) > STEP * 0.5f + HYSTERESIS) {
				// Drifted past half a notch plus the hysteresis: pick the nearest notch again.
				notch = Math.round(lookOffset / STEP);
			}
			postures.put(player.getUUID(), notch);
			float target = vehicle.getYRot() + notch * STEP;
			// A seat turned with the Seat Aligner sets the facing itself (step 0 forward, 4 backward).
			byte seat = SeatFacing.client(vehicle.blockPosition());
			if (seat != SeatFacing.AUTOMATIC)
				target = vehicle.getYRot() + seat * 360f / SeatFacing.STEPS;
			// Keep last tick's value for interpolation and ease toward the target.
			entry[0] = entry[1];
			// Ease a quarter of the wrapped error per tick, so entry[1] may leave -180..180 but
			// rotLerp and degreesDifference still wrap it. Example: 350 toward 10 is an error of
			// 20, so it moves 5 to 355.
			entry[1] += Mth.degreesDifference(entry[1], target) * TURN_RATE;
		}
	}

	/**
	 * Rotates the player's model so its body yaw matches the eased, seat-aligned yaw.
	 *
	 * @return true if the pose stack was rotated.
	 */
	public static boolean apply(Player player, PoseStack poseStack, float partialTick) {
		float[] entry = aligned.get(player.getUUID());
		if (entry == null)
			return false;

		// Compare the interpolated target yaw with the interpolated body yaw and
		// rotate by the difference unless it is negligible.
		float target = Mth.rotLerp(partialTick, entry[0], entry[1]);
		// Interpolate the vanilla yaw with the same partialTick, so only the gap between the two
		// is rotated.
		float actual = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
		float diff = Mth.degreesDifference(actual, target);
		if (Math.abs(diff) < 0.05f)
			return false;

		// The model is turned by the negated body yaw, so adding diff means rotating by -diff.
		poseStack.mulPose(Axis.YP.rotationDegrees(-diff));
		return true;
	}

	/**
	 * Debug line with body yaw, seat yaw, posture and target yaw, or
	 * {@code null} when the player isn't being aligned.
	 */
	public static String describe(Player player) {
		float[] entry = aligned.get(player.getUUID());
		if (entry == null)
			return null;
		Entity vehicle = player.getVehicle();
		// Locale.ROOT keeps the decimal point fixed in every locale.
		return String.format(Locale.ROOT,
				"cuerpo %.1f  asiento %.1f  postura %d  objetivo %.1f",
				player.yBodyRot, vehicle == null ? Float.NaN : vehicle.getYRot(),
				postures.getOrDefault(player.getUUID(), 0) * (int) STEP, entry[1]);
	}
}
