package dev.mito.coastersimmersion.client.audio;

import dev.mito.coastersimmersion.config.ImmersionClientConfig;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Clics de la cadena de subida.
 *
 * La velocidad de la cadena no se conoce en el cliente, asi que se mide como
 * va subiendo cada carro cercano. Si sube de forma sostenida y no demasiado
 * rapido se da por hecho que va enganchado a la cadena y se reproduce un clic
 * cada cierta distancia recorrida.
 */
public final class ChainLift {

    private static final ResourceLocation CUSTOM =
            ResourceLocation.fromNamespaceAndPath("coasters_immersion", "ride.chain_lift");

    /**
     * Distancia en bloques entre un clic y el siguiente.
     */
    private static final double SPACING = 0.9;

    /**
     * Por debajo de esta subida se considera que no va por la cadena.
     */
    private static final double MIN_CLIMB = 0.8;

    /**
     * Por encima de esta velocidad no se considera subida por cadena.
     */
    private static final double MAX_SPEED = 11.0;

    /**
     * Cuanto tiene que llevar subiendo antes de que suene, para que una
     * cresta corta no dispare los clics.
     */
    private static final double SETTLE = 0.4;

    /**
     * Cuanto se suaviza la medida de subida.
     */
    private static final double CLIMB_TAU = 0.25;

    private static final double RANGE = 48.0;

    /**
     * Factor de volumen de la cadena sobre el ajuste de rail.
     */
    private static final double BASE_VOLUME = 1.1;

    /** Estado propio de cada carro seguido. */
    private static final class Lift {
        double lastY;
        double climb;
        double sustained;
        double travelled;
        boolean primed;
        long seen;
    }

    /**
     * Keys are the sublevels themselves, weakly held, so a discarded sublevel doesn't keep its
     * entry alive.
     */
    private static final Map<Object, Lift> LIFTS = new WeakHashMap<>();

    private static SoundEvent resolved;
    private static boolean looked;

    private static Method cartCheck;
    private static boolean cartLooked;

    private ChainLift() {
    }

    public static void reset() {
        LIFTS.clear();
        looked = false;
        resolved = null;
    }

    /**
     * Si algun carro cercano va ahora mismo por la cadena.
     */
    public static boolean engaged() {
        for (final Lift lift : LIFTS.values()) {
            if (lift.sustained >= SETTLE) {
                return true;
            }
        }
        return false;
    }

    public static void update(final double stepSeconds) {
        final Minecraft client = Minecraft.getInstance();
        final double volume = ImmersionClientConfig.railVolume();
        if (client.player == null || client.level == null || volume <= 0.0) {
            return;
        }

        // Caps dt at 0.1 s so that a long pause or lag spike can't feed one huge height jump into
        // the climb estimate or the sustained timer.
        final double dt = Math.min(stepSeconds, 0.1);
        final long now = client.level.getGameTime();
        final Vec3 centre = client.gameRenderer.getMainCamera().getPosition();

        // Any error from Sable or a cart stops the scan for this update. Carts not reached are
        // then dropped by the prune below.
        try {
            final BoundingBox3d area = new BoundingBox3d(
                    centre.x - RANGE, centre.y - RANGE, centre.z - RANGE,
                    centre.x + RANGE, centre.y + RANGE, centre.z + RANGE);

            for (final SubLevel subLevel : Sable.HELPER.getAllIntersecting(client.level, area)) {
                if (subLevel == null) {
                    continue;
                }
                if (isCart(subLevel)) {
                    follow(client, subLevel, dt, now, volume);
                }
            }
        } catch (final Throwable ignored) {
        }

        // Forgets carts not visited this update. A cart that comes back into range re-primes from
        // its new height instead of measuring a jump.
        LIFTS.values().removeIf(lift -> lift.seen != now);
    }

    /** Solo cuenta los carros de montaña rusa. */
    private static boolean isCart(final Object subLevel) {
        // The reflective lookup runs only once, and reset does not clear it. If the class is
        // missing, no sublevel ever counts as a cart.
        if (!cartLooked) {
            cartLooked = true;
            try {
                cartCheck = Class.forName("dev.silvergold.simulatedcoasters.client.cart."
                        + "CoasterCartClientMembership")
                        .getMethod("isCart",
                                Class.forName("dev.ryanhcode.sable.sublevel.SubLevel"));
            } catch (final Throwable missing) {
                // Sin ese mod no hay carros que oir.
                cartCheck = null;
            }
        }
        if (cartCheck == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(cartCheck.invoke(null, subLevel));
        } catch (final Throwable ignored) {
            return false;
        }
    }

    private static void follow(
            final Minecraft client,
            final SubLevel subLevel,
            final double dt,
            final long now,
            final double volume) {
        // Se usa la pose logica y no la interpolada para el render.
        final Pose3d pose = subLevel.logicalPose();
        final double x = pose.position().x();
        final double y = pose.position().y();
        final double z = pose.position().z();

        final Lift lift = LIFTS.computeIfAbsent(subLevel, ignored -> new Lift());
        lift.seen = now;

        // On first sight there is no earlier height to compare against, so this call only records
        // one.
        if (!lift.primed) {
            lift.primed = true;
            lift.lastY = y;
            return;
        }

        // The floor on dt avoids dividing by zero when a zero step is passed.
        final double instant = (y - lift.lastY) / Math.max(0.0001, dt);
        lift.lastY = y;
        // Suavizado exponencial que no depende del tamaño de dt.
        lift.climb += (instant - lift.climb) * (1.0 - Math.exp(-dt / CLIMB_TAU));

        // La subida vertical se escala para estimar la velocidad a lo largo
        // de la pista inclinada.
        final double speed = Math.abs(lift.climb) * 1.6;
        // Climb must be above 0.8 blocks/s, and speed below 11 means climb below 6.875 blocks/s.
        final boolean lifting = lift.climb > MIN_CLIMB && speed < MAX_SPEED;
        // This value is capped at 0.8 and drains twice as fast as it fills. Starting from zero it
        // needs 0.4 s of lifting to sound, and from the cap it falls silent 0.2 s after lifting
        // stops.
        lift.sustained = lifting
                ? Math.min(SETTLE * 2, lift.sustained + dt)
                : Math.max(0.0, lift.sustained - dt * 2.0);

        // Clearing the distance makes the first click come a full spacing after the lift settles.
        if (lift.sustained < SETTLE) {
            lift.travelled = 0.0;
            return;
        }

        lift.travelled += speed * dt;
        if (lift.travelled < SPACING) {
            return;
        }
        // Subtracting keeps the leftover distance, so spacing stays even. At climb 2, speed is 3.2
        // blocks/s; at dt 0.05 that adds 0.16 per update, about one click every six updates. At
        // most one click fires per call.
        lift.travelled -= SPACING;
        click(client, x, y, z, volume);
    }

    private static void click(
            final Minecraft client, final double x, final double y, final double z, final double volume) {
        // Un poco de variacion de tono para que cada clic suene distinto.
        final float pitch = 0.62f + client.level.random.nextFloat() * 0.18f;
        client.level.playLocalSound(
                x,
                y,
                z,
                sound(client),
                SoundSource.BLOCKS,
                (float) (volume * BASE_VOLUME),
                pitch,
                false);
    }

    private static SoundEvent sound(final Minecraft client) {
        // Resolved once per reset. It uses the custom event if the sound manager knows it, and the
        // chain hit otherwise.
        if (!looked) {
            looked = true;
            resolved = client.getSoundManager().getSoundEvent(CUSTOM) != null
                    ? SoundEvent.createVariableRangeEvent(CUSTOM)
                    : SoundEvents.CHAIN_HIT;
        }
        return resolved;
    }
}
