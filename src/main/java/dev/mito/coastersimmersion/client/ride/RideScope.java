package dev.mito.coastersimmersion.client.ride;

import dev.mito.coastersimmersion.api.CoasterCart;
import dev.mito.coastersimmersion.client.preview.PreviewRide;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Central scope policy for ride-world presentation.
 *
 * <p>Coaster rides always get every effect. Ordinary vehicles and mounts use
 * exactly the effects the player enables in the client config.</p>
 */
public final class RideScope {
    /** Independent client-only effect classes applicable outside coasters. */
    public enum Effect {
        /** Vehicle inertial motion. */
        INERTIA,
        /** Vehicle camera treatment. */
        CAMERA,
        /** Speed FOV. */
        FOV,
        /** Speed visual effects. */
        SPEED_FX,
        /** Vehicle audio. */
        AUDIO,
        /** Rider-position change. */
        RIDER
    }

    private static final Effect[] ALL = Effect.values();

    private RideScope() {}

    /** Whether {@code entity} is riding a coaster cart. */
    public static boolean coaster(Entity entity) {
        return CoasterCart.isRiding(entity);
    }

    /** Whether {@code entity} is riding some vehicle/mount hierarchy. */
    public static boolean vehicle(Entity entity) {
        return entity != null && entity.getRootVehicle() != entity;
    }

    private static boolean flag(Effect effect) {
        return switch (effect) {
            case INERTIA -> ImmersionClientConfig.inertiaInAnyVehicle();
            case CAMERA -> ImmersionClientConfig.vehicleCamera();
            case FOV -> ImmersionClientConfig.vehicleFov();
            case SPEED_FX -> ImmersionClientConfig.vehicleSpeedFx();
            case AUDIO -> ImmersionClientConfig.vehicleAudio();
            case RIDER -> ImmersionClientConfig.vehicleRider();
        };
    }

    /** Allows {@code effect} for a coaster, or for any vehicle when toggled on. */
    public static boolean allows(Effect effect, Entity entity) {
        if (entity == null) return false;
        if (coaster(entity)) return true;
        return vehicle(entity) && flag(effect);
    }

    /** Local-player convenience, including the preview ride. */
    public static boolean local(Effect effect) {
        if (PreviewRide.active() && effect != Effect.INERTIA) {
            // During a preview every effect except inertia is on; inertia follows the normal rules.
            return true;
        }
        return allows(effect, Minecraft.getInstance().player);
    }

    /** Whether any ordinary-vehicle effect is enabled for this entity. */
    public static boolean anyEffect(Entity entity) {
        if (entity == null) return false;
        if (coaster(entity)) return true;
        if (!vehicle(entity)) return false;
        for (Effect effect : ALL) {
            if (effect != Effect.INERTIA && flag(effect)) return true;
        }
        return false;
    }
}
