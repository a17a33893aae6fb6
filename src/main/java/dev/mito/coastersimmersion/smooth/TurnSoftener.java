package dev.mito.coastersimmersion.smooth;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

/**
 * Calcula un factor ≥ 1 para el blend según la aceleración angular del objetivo.
 *
 * <p>Se llevan dos promedios exponenciales de la velocidad de rotación: uno
 * rápido (FAST) y otro lento (SLOW) que sigue al rápido. Su separación es la
 * aceleración, alta sólo durante transiciones y cercana a cero en un giro
 * sostenido. Se mapea con un smoothstep a un multiplicador; sin aceleración el
 * factor queda en 1.
 */
public final class TurnSoftener {

    /** Aceleración (grados/s²) desde la que el factor empieza a subir y en la que alcanza su máximo. */
    private static final double THRESHOLD_ACCELERATION = 250;
    private static final double REFERENCE_ACCELERATION = 900;

    /** Ventanas del filtro de dos velocidades. */
    private static final double FAST_WINDOW = 0.06;
    private static final double SLOW_WINDOW = 0.25;

    /** Incremento máximo del factor: 1 = base, 1 + MAX_EXTRA = máximo. */
    private static final double MAX_EXTRA = 2.0;
    private double strength = 1.0;
    private static final double ATTACK = 0.05;   // constante de subida del factor (s)
    private static final double RELEASE = 0.35; // constante de bajada del factor (s)

    /** Retraso máximo admitido, en grados. */
    private static final double SAFE_LAG_DEGREES = 110.0;

    /** Fija la fuerza del softener (0..1): 0 = factor fijo en 1, 1 = respuesta completa. */
    public void setStrength(double value) {
        strength = Math.max(0.0, Math.min(1.0, value));
    }

    private final Quaterniond previousTarget = new Quaterniond();
    private final Vector3d velocity = new Vector3d();   // deg/s — velocidad del último paso
    private final Vector3d fast = new Vector3d();       // deg/s — promedio rápido
    private final Vector3d slow = new Vector3d();      // deg/s — promedio lento
    private final Vector3d scratch = new Vector3d();
    private final Quaterniond delta = new Quaterniond();

    private boolean primed;
    private double acceleration;        // |rápido − lento| / SLOW_WINDOW, diagnóstico
    private double factor = 1.0;

    public void reset() {
        primed = false;
        acceleration = 0;
        factor = 1.0;
        fast.zero();
        slow.zero();
    }

    /** Actualiza los filtros y devuelve el factor suavizado. */
    public double update(Quaterniondc target, double dt, double baseTau) {
        if (!primed) {
            previousTarget.set(target);
            primed = true;
            return factor;
        }

        delta.set(previousTarget).conjugate().mul(target);
        Quat.align(IDENTITY, delta);       // camino corto
        previousTarget.set(target);
        Quat.log(delta, scratch).mul(2.0 / dt);
        velocity.set(Math.toDegrees(scratch.x), Math.toDegrees(scratch.y), Math.toDegrees(scratch.z));

        fast.lerp(velocity, 1.0 - Math.exp(-dt / FAST_WINDOW));
        slow.lerp(fast, 1.0 - Math.exp(-dt / SLOW_WINDOW));
        acceleration = fast.distance(slow) / SLOW_WINDOW;

        // Smoothstep de la aceleración entre el umbral y la referencia.
        double x = (acceleration - THRESHOLD_ACCELERATION) / (REFERENCE_ACCELERATION - THRESHOLD_ACCELERATION);
        double t = Math.max(0.0, Math.min(1.0, x));
        double goal = 1.0 + MAX_EXTRA * strength * (t * t * (3.0 - 2.0 * t));  // smoothstep in

        // Limita el factor para que el retraso estimado no supere SAFE_LAG_DEGREES.
        double turnRate = velocity.length();
        if (turnRate > 1.0e-6 && baseTau > 0.0) {
            double allowed = SAFE_LAG_DEGREES / (2 * baseTau * turnRate);
            goal = Math.max(1.0, Math.min(goal, allowed));
        }

        double window = goal > factor ? ATTACK : RELEASE;
        factor += (goal - factor) * (1.0 - Math.exp(-dt / window));
        return factor;
    }

    /** Última aceleración estimada, grados/s². */
    public double acceleration() {
        return acceleration;
    }

    /** Último factor calculado. */
    public double factor() {
        return factor;
    }

    /**
     * Escribe en {@code dest} la velocidad lenta en rad/s, acotada en módulo a la
     * velocidad rápida.
     */
    public void feedForward(Vector3d dest) {
        dest.set(Math.toRadians(slow.x), Math.toRadians(slow.y), Math.toRadians(slow.z));
        double current = Math.toRadians(fast.length());
        double anticipated = dest.length();
        if (anticipated > current && anticipated > 1.0e-9) {
            dest.mul(current / anticipated);
        }
    }

    /** Como {@link #feedForward(Vector3d)}, escalado por {@code scale}. */
    public void feedForward(Vector3d dest, double scale) {
        feedForward(dest);
        dest.mul(scale);
    }

    private static final Quaterniond IDENTITY = new Quaterniond();
}
