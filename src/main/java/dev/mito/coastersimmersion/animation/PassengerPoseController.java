/*
 * Keeps at most one active pose per player UUID in a concurrent map and turns it into a blended
 * weight each time it is evaluated. setPose replaces the entry, or starts a fade-out when given
 * the neutral id. evaluate measures elapsed ticks from the stored start, fills the destination
 * pose and removes the entry once its weight reaches zero. Poses fade in over four ticks, and fade
 * out over four ticks after a release or after the fixed duration.
 */
package dev.mito.coastersimmersion.animation;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Estado central de las poses activas de cada jugador.
 */
public final class PassengerPoseController {
    private static final float BLEND_TICKS = 4.0f;
    /** Ticks que dura una pose antes de desvanecerse sola. */
    public static final long EMOTE_DURATION_TICKS = 100L;
    private static final Map<UUID, ActivePose> ACTIVE = new ConcurrentHashMap<>();

    private PassengerPoseController() {}

    /** Activa una pose y reemplaza por completo la anterior de ese jugador. */
    public static void setPose(UUID player, ResourceLocation poseId, long gameTime) {
        // A null or builtin default id never creates an entry; it only fades out whatever pose is
        // running.
        if (isNeutral(poseId)) {
            ActivePose current = ACTIVE.get(player);
            if (current != null) current.release(gameTime);
            return;
        }

        PassengerPose pose = PoseLibrary.get(poseId);
        // An id not found in the library leaves the current pose untouched.
        if (pose == null) return;
        ACTIVE.put(player, new ActivePose(poseId, pose, gameTime));
    }

    public static boolean isNeutral(ResourceLocation poseId) {
        return poseId == null || PoseLibrary.builtin("default").equals(poseId);
    }

    /** Identidad de la pose activa que no se esta soltando, o null. */
    public static ResourceLocation currentPoseId(UUID player) {
        ActivePose active = ACTIVE.get(player);
        return active == null || active.releasing ? null : active.id;
    }

    public static void release(UUID player, long gameTime) {
        ActivePose current = ACTIVE.get(player);
        if (current != null) current.release(gameTime);
    }

    public static void clear() {
        ACTIVE.clear();
    }

    /** Calcula la pose con fundido al entrar y al salir. */
    public static boolean evaluate(Player player, AppliedPose dest, long gameTime,
                                   float partialTick) {
        ActivePose active = ACTIVE.get(player.getUUID());
        if (active == null) {
            dest.reset();
            return false;
        }

        // Adding partialTick keeps the blend smooth between game ticks.
        float elapsed = (gameTime - active.startTick) + partialTick;
        float weight = active.weight(elapsed);
        // This is the only place finished poses leave the map, so they stay there until evaluated
        // again.
        if (weight <= 0.0f) {
            ACTIVE.remove(player.getUUID());
            dest.reset();
            return false;
        }

        active.pose.evaluate(elapsed, dest);
        dest.weight = weight;
        return true;
    }

    private static final class ActivePose {
        private final ResourceLocation id;
        private final PassengerPose pose;
        private final long startTick;
        private boolean releasing;
        private long releaseTick;

        private ActivePose(ResourceLocation id, PassengerPose pose, long startTick) {
            this.id = id;
            this.pose = pose;
            this.startTick = startTick;
        }

        private void release(long gameTime) {
            if (!this.releasing) {
                this.releasing = true;
                // Ya desvaneciendose por duracion: el fundido sigue desde donde iba.
                this.releaseTick = Math.min(gameTime, this.startTick + EMOTE_DURATION_TICKS);
            }
        }

        /**
         * The fade-in weight is elapsed/4, capped at 1. While releasing, the smaller of fade-in
         * and fade-out is used, so a release during fade-in never raises the weight. Without a
         * release, the weight falls from 1 to 0 between elapsed 100 and 104.
         */
        private float weight(float elapsed) {
            float in = Math.min(1.0f, elapsed / BLEND_TICKS);
            if (this.releasing) {
                float since = elapsed - (this.releaseTick - this.startTick);
                float out = 1.0f - since / BLEND_TICKS;
                return Math.max(0.0f, Math.min(in, out));
            }
            if (elapsed > EMOTE_DURATION_TICKS) {
                float over = elapsed - EMOTE_DURATION_TICKS;
                return Math.max(0.0f, 1.0f - over / BLEND_TICKS);
            }
            return in;
        }
    }
}
