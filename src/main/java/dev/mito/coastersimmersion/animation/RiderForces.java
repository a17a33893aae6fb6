package dev.mito.coastersimmersion.animation;

import dev.mito.coastersimmersion.api.CoasterCart;
import dev.mito.coastersimmersion.client.ride.RideScope;
import dev.mito.coastersimmersion.diag.TrackRoughness;
import dev.mito.coastersimmersion.smooth.CameraFilter;
import dev.mito.coastersimmersion.smooth.Quat;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

/**
 * Carga de paseo percibida por un jugador montado.
 *
 * <p>Se mide la aceleración a partir de la posición del vagón (o del jugador si no va
 * sentado en uno), se le suma la gravedad y se proyecta sobre los ejes del asiento.</p>
 */
public final class RiderForces {
    /** Gravedad asumida, en bloques/s². */
    private static final double GRAVITY = 32.0;
    /** Constante de tiempo del filtro de velocidad, en segundos. */
    private static final double VELOCITY_TAU = 0.080;
    /** Constante de tiempo del filtro de aceleración, en segundos. */
    private static final double FORCE_TAU = 0.120;
    /** Multiplicador de las constantes de tiempo para jugadores remotos. */
    private static final double REMOTE_SMOOTHING = 2.20;

    /** Fuerzas percibidas por un jugador, en g. */
    public static final class Forces {
        /** Fuerza de piso neta que siente su cuerpo, en g (1 = g normal, parado). */
        public double vertical = 1.0;
        /** Derecha / izquierda. */
        public double lateral;
        /** Adelante / atrás. */
        public double longitudinal;
        /** Aceleración horizontal en la dirección de avance, en g. */
        public double along;
        /** Dirección horizontal de avance, normalizada. */
        public double headingX;
        public double headingZ;
        public boolean hasHeading;
        /** Hay orientación de asiento disponible. */
        public boolean seated;
        /** Velocidad vertical real, en bloques/s. */
        public double climbRate;
        /** Rapidez real, en bloques/s. */
        public double speed;
        /** Descenso continuo acumulado, en bloques. */
        public double descent;

        private final Vector3d lastPosition = new Vector3d();
        private final Vector3d velocity = new Vector3d();
        private final Vector3d here = new Vector3d();
        private final Vector3d instantVelocity = new Vector3d();
        private final Vector3d previousVelocity = new Vector3d();
        private final Vector3d rawAcceleration = new Vector3d();
        private final Vector3d felt = new Vector3d();
        private final Vector3d up = new Vector3d();
        private final Vector3d right = new Vector3d();
        private final Vector3d forward = new Vector3d();
        private final Vector3d acceleration = new Vector3d();
        private final Quaterniond lastOrientation = new Quaterniond();
        private final Vector3d omega = new Vector3d();
        private final Vector3d alpha = new Vector3d();
        private final Quaterniond rotationDelta = new Quaterniond();
        private final Quaterniond rotationReference = new Quaterniond();
        private final Vector3d instantOmega = new Vector3d();
        private final Vector3d previousOmega = new Vector3d();
        private final Vector3d instantAlpha = new Vector3d();
        private final Vector3d seatRadius = new Vector3d();
        private final Vector3d tangential = new Vector3d();
        private final Vector3d centripetalInner = new Vector3d();
        private final Vector3d centripetal = new Vector3d();
        private boolean primed;
        private long frame = -1L;
        private long seatQueryFrame = Long.MIN_VALUE;
        private SubLevel seatLevel;
    }

    /**
     * Estado interno de cada jugador. Es WeakHashMap para no retener jugadores que
     * ya no existen.
     */
    private static final Map<Player, Forces> BY_PLAYER = new WeakHashMap<>();

    private RiderForces() {}

    public static void clear() {
        BY_PLAYER.clear();
        CoasterCart.clear();
        TrackRoughness.clear();
    }

    /** Último estado calculado para el jugador, sin actualizarlo. */
    public static Forces peek(Player player) {
        return BY_PLAYER.get(player);
    }

    /** Actualiza una vez por frame y devuelve las fuerzas, o null si no hay efecto activo. */
    public static Forces of(Player player, double dt, long frame) {
        // Dropping the state here means the next ride starts by priming again.
        if (!RideScope.anyEffect(player)) {
            BY_PLAYER.remove(player);
            return null;
        }
        Forces forces = BY_PLAYER.computeIfAbsent(player, key -> new Forces());
        // A second call in the same frame returns the stored state, so velocity is not
        // differentiated twice.
        if (forces.frame == frame) return forces;
        forces.frame = frame;

        update(forces, player, dt);
        return forces;
    }

    /** Vagón en que va sentado el jugador, o null. */
    private static SubLevel seatOf(Player player, Vec3 where) {
        Object cart = CoasterCart.cartOf(player);
        return cart instanceof SubLevel subLevel ? subLevel : null;
    }

    private static Quaterniondc seatOrientation(Player player, SubLevel seatLevel) {
        if (Minecraft.getInstance().player == player) {
            Quaterniondc fresh = CameraFilter.freshOrientation();
            if (fresh != null) return fresh;
        }
        return seatLevel == null ? null : seatLevel.logicalPose().orientation();
    }

    private static void update(Forces forces, Player player, double dt) {
        // Clamp del dt: una pausa o un hipo no debe regalar un pico de empuje.
        double step = Math.max(0.0001, Math.min(dt, 0.1));

        boolean local = Minecraft.getInstance().player == player;
        Vec3 position = player.position();
        // El asiento se vuelve a consultar cada 6 frames.
        if (forces.seatQueryFrame == Long.MIN_VALUE || seatQueryDue(forces, 6L)) {
            forces.seatLevel = seatOf(player, position);
            forces.seatQueryFrame = forces.frame;
        }
        SubLevel seatLevel = forces.seatLevel;
        Vector3d here = forces.here;
        // Se usa la pose lógica del vagón.
        if (seatLevel != null) {
            // The velocity comes from the cart centre, not the player. The seat's offset from that
            // centre is handled by addSeatOffset.
            here.set(seatLevel.logicalPose().position());
        } else {
            // Sin vagón: posición del jugador.
            here.set(position.x, position.y, position.z);
        }
        // The first update only stores position and orientation. The fields keep their defaults,
        // so vertical stays 1.0.
        if (!forces.primed) {
            forces.lastPosition.set(here);
            if (seatLevel != null) forces.lastOrientation.set(seatLevel.logicalPose().orientation());
            forces.primed = true;
            return;
        }

        // Moving 0.5 blocks in 0.05 s gives 10 blocks/s.
        Vector3d instant = forces.instantVelocity.set(here).sub(forces.lastPosition).div(step);
        forces.lastPosition.set(here);
        double smoothing = local ? 1.0 : REMOTE_SMOOTHING;
        Vector3d previous = forces.previousVelocity.set(forces.velocity);
        // Exponential smoothing. With step 0.05 the blend is about 0.465 for the local player, or
        // about 0.247 for remote players with tau ×2.2.
        forces.velocity.lerp(instant, 1.0 - Math.exp(-step / (VELOCITY_TAU * smoothing)));
        Vector3d rawAcceleration = forces.rawAcceleration.set(forces.velocity)
                .sub(previous).div(step);
        forces.acceleration.lerp(rawAcceleration, 1.0 - Math.exp(-step / (FORCE_TAU * smoothing)));

        // Only the local player can use the camera filter's orientation. Everyone else falls back
        // to the cart pose below.
        Quaterniondc seat = local ? seatOrientation(player, seatLevel) : null;
        if (seat == null && seatLevel != null) seat = seatLevel.logicalPose().orientation();
        forces.seated = seat != null;
        // Se suma la gravedad para que la fuerza percibida sea cero en caída libre.
        Vector3d felt = forces.felt.set(forces.acceleration).add(0.0, GRAVITY, 0.0);
        if (seatLevel != null) addSeatOffset(forces, seatLevel, position, step, smoothing, felt);
        // Without a seat these stay the world axes, so vertical is (a.y + 32) / 32.
        Vector3d up = forces.up.set(0.0, 1.0, 0.0);
        Vector3d right = forces.right.set(1.0, 0.0, 0.0);
        Vector3d forward = forces.forward.set(0.0, 0.0, 1.0);
        if (seat != null) {
            seat.transform(up);
            seat.transform(right);
            seat.transform(forward);
        }
        forces.climbRate = forces.velocity.y;
        forces.speed = forces.velocity.length();

        // El descenso se acumula mientras se baja con claridad y solo se reinicia con
        // una subida clara; los rebotes pequeños quedan entre ambos umbrales.
        if (forces.climbRate < -1.0) {
            // A climbRate between -1 and 0.5 leaves the accumulated descent unchanged.
            forces.descent += -forces.climbRate * step;
        } else if (forces.climbRate > 0.5) {
            forces.descent = 0.0;
        }

        // g normal = fuerza real / gravedad. 1 en una velocidad constante.
        forces.vertical = felt.dot(up) / GRAVITY;
        forces.lateral = felt.dot(right) / GRAVITY;
        forces.longitudinal = felt.dot(forward) / GRAVITY;
        double horizontal = Math.hypot(forces.velocity.x, forces.velocity.z);
        // Below 1.5 blocks/s the last heading is kept. hasHeading is never reset to false.
        if (horizontal > 1.5) {
            forces.headingX = forces.velocity.x / horizontal;
            forces.headingZ = forces.velocity.z / horizontal;
            forces.hasHeading = true;
        }
        // This uses the acceleration without the added gravity.
        forces.along = forces.hasHeading
                ? (forces.acceleration.x * forces.headingX + forces.acceleration.z * forces.headingZ)
                / GRAVITY
                : 0.0;
    }

    private static boolean seatQueryDue(Forces forces, long interval) {
        return forces.frame - forces.seatQueryFrame >= interval;
    }

    /**
     * Suma las aceleraciones tangencial y centrípeta del giro del vagón en el punto del
     * asiento. Si el asiento está a más de 20 bloques del centro no se suma nada.
     */
    private static void addSeatOffset(Forces forces, SubLevel seatLevel, Vec3 seatPosition,
            double step, double smoothing, Vector3d felt) {
        Quaterniondc current = seatLevel.logicalPose().orientation();
        // This delta is the rotation since the last frame, expressed in the previous body frame.
        Quaterniond delta = forces.rotationDelta.set(forces.lastOrientation).conjugate().mul(current);
        Quat.align(forces.rotationReference, delta);
        forces.lastOrientation.set(current);
        Vector3d instantOmega = forces.instantOmega;
        // The factor 2 turns the quaternion log's half-angle into a full angle, and dividing by
        // step gives rad/s.
        Quat.log(delta, instantOmega).mul(2.0 / step);
        // This rotates into the world frame so it matches r and felt.
        current.transform(instantOmega);
        Vector3d previousOmega = forces.previousOmega.set(forces.omega);
        forces.omega.lerp(instantOmega, 1.0 - Math.exp(-step / (VELOCITY_TAU * smoothing)));
        Vector3d instantAlpha = forces.instantAlpha.set(forces.omega)
                .sub(previousOmega).div(step);
        forces.alpha.lerp(instantAlpha, 1.0 - Math.exp(-step / (FORCE_TAU * smoothing)));

        Vector3d centre = seatLevel.logicalPose().position();
        // r runs from the cart centre to the player's position.
        Vector3d r = forces.seatRadius.set(
                seatPosition.x - centre.x(), seatPosition.y - centre.y(), seatPosition.z - centre.z());
        // 400 is 20 blocks squared.
        if (r.lengthSquared() > 400.0) return;
        // Tangential is α×r and centripetal is ω×(ω×r). With ω = 1 rad/s about y and r = (2, 0,
        // 0), the centripetal term is (-2, 0, 0), which is about 0.06 g.
        Vector3d tangential = forces.tangential.set(forces.alpha).cross(r);
        Vector3d centripetal = forces.centripetal.set(forces.omega)
                .cross(forces.centripetalInner.set(forces.omega).cross(r));
        felt.add(tangential).add(centripetal);
    }
}
