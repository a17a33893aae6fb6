package dev.mito.coastersimmersion.smooth;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Resta del cabeceo/alabeo de una rotación una fracción seguida con un filtro
 * de un polo; el giro alrededor del eje y pasa sin cambios.
 *
 * <p>Se aplica sobre el cuaternión ya suavizado y lo modifica en el sitio.
 */
public final class Stabilizer {

    /** Constante de tiempo (s) del filtro de un polo. */
    private static final double TAU = 0.45;

    private static final Vector3d applied = new Vector3d();          // parte restada, en el marco local
    private static final Quaterniond twistScratch = new Quaterniond();
    private static final Quaterniond swingScratch = new Quaterniond();
    private static final Quaterniond inverseScratch = new Quaterniond();
    private static final Quaterniond resultScratch = new Quaterniond();
    private static final Vector3d vectorScratch = new Vector3d();

    private Stabilizer() {}

    public static void reset() {
        applied.zero();
    }

    /**
     * Filtra cabeceo (eje x) y alabeo (eje z) de forma independiente y reconstruye la rotación;
     * el giro pasa sin cambios.
     *
     * @param rollFactor   fracción del alabeo a restar, 0..1 (0 = sin cambios)
     * @param pitchFactor  fracción del cabeceo a restar, 0..1 (0 = sin cambios)
     */
    public static void apply(Quaterniond q, double rollFactor, double pitchFactor) {
        double dt = FrameClock.delta();
        boolean cheap = rollFactor <= 0 && pitchFactor <= 0;
        if (cheap) {
            applied.zero();          // parte de cero al reactivarse, en vez de un salto
            return;
        }
        if (dt <= 0 || dt > 0.25) return;   // sin dt válido no se filtra

        // Descompone q = swing * twist, con el twist alrededor del eje y.
        Quaterniond twist = twistScratch.set(0, q.y, 0, q.w);
        double norm = Math.sqrt(twist.y * twist.y + twist.w * twist.w);
        if (norm < 1.0e-9) return;                      // dejar pasar en vez de dividir por cero
        twist.set(0, twist.y / norm, 0, twist.w / norm); // twist unitario

        Quaterniond swing = swingScratch.set(q).mul(inverseScratch.set(twist).conjugate());
        Vector3d v = Quat.log(swing, vectorScratch);   // puro cabeceo → x, puro alabeo → z
        inverseScratch.set(twist).conjugate().transform(v); // al marco local del twist

        double targetPitch = v.x * pitchFactor;
        double targetRoll = v.z * rollFactor;
        double follow = 1.0 - Math.exp(-dt / TAU);
        applied.x += (targetPitch - applied.x) * follow;
        applied.z += (targetRoll - applied.z) * follow;

        v.x -= applied.x;                // resta la parte seguida
        v.z -= applied.z;
        twist.transform(v);                 // de vuelta al marco del mundo y componer
        q.set(Quat.exp(v, resultScratch)).mul(twist).normalize();
    }
}
