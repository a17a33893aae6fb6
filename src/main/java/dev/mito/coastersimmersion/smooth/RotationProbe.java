package dev.mito.coastersimmersion.smooth;

import dev.mito.coastersimmersion.client.gui.DiagnosticsHud;
import dev.mito.coastersimmersion.diag.JitterLog;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Medidor de jitter para la rotación.
 *
 * <p>Dos canales miden la tasa de giro y su derivada (la "sacudida"): la
 * rotación de entrada y la salida suavizada. Por cada canal se registra el pico
 * de sacudida y cuántas veces supera el umbral dentro de la ventana actual.
 * Además se mide el retraso angular entre salida y entrada.
 */
public final class RotationProbe {

    // Umbral de sacudida (grados/s²) a partir del cual se cuenta un pico.
    private static final double SPIKE = 400.0;

    // Ventana de las cifras mostradas, en segundos; al superarla se reinician pico y cuenta.
    private static final double WINDOW = 5.0;

    private static final Channel input = new Channel();
    private static final Channel filtered = new Channel();

    // Último estado de entrada, para su visualización.
    private static volatile boolean applied;
    private static volatile double lagDegrees;

    private RotationProbe() {}

    public static void reset() {
        input.reset();
        filtered.reset();
        applied = false;
        lagDegrees = 0;
    }

    /** Registra la rotación de entrada y la resultante; sólo mide con el HUD visible o grabando. */
    public static void sample(Quaterniond raw, Quaterniond result, boolean didApply) {
        if (!DiagnosticsHud.visible() && !JitterLog.recording()) return;
        applied = didApply;
        double dt = FrameClock.delta();
        if (dt <= 0 || dt > 0.25) { input.reset(); filtered.reset(); return; }
        input.push(raw, dt);
        filtered.push(result, dt);
        // Ángulo entre la salida y la entrada, en grados.
        Quaterniond error = new Quaterniond(result).conjugate().mul(raw);
        lagDegrees = Math.toDegrees(2 * Math.acos(Math.min(1.0, Math.abs(error.w))));
    }

    public static String describe() {
        return String.format("cabeza=%-5s retraso=%5.1f | rot entrada %s | rot salida %s",
                applied, lagDegrees, input.describe(), filtered.describe());
    }

    private static final class Channel {
        private final Quaterniond previous = new Quaterniond();
        private final Vector3d velocity = new Vector3d();
        private boolean primed;
        private int samples;
        private double peak;
        private int spikes;
        private double elapsed;

        void reset() { primed = false; samples = 0; peak = 0; spikes = 0; elapsed = 0; velocity.zero(); }

        void push(Quaterniond current, double dt) {
            if (!primed) { previous.set(current); primed = true; return; }
            Quaterniond delta = new Quaterniond(previous).conjugate().mul(current);
            if (delta.w < 0) delta.set(-delta.x, -delta.y, -delta.z, -delta.w);
            previous.set(current);

            Vector3d axisAngle = Quat.log(delta, new Vector3d());
            double vx = Math.toDegrees(2 * axisAngle.x) / dt;
            double vy = Math.toDegrees(2 * axisAngle.y) / dt;
            double vz = Math.toDegrees(2 * axisAngle.z) / dt;
            if (samples > 0) {
                double ax = (vx - velocity.x) / dt;
                double ay = (vy - velocity.y) / dt;
                double az = (vz - velocity.z) / dt;
                double acceleration = Math.sqrt(ax * ax + ay * ay + az * az);
                peak = Math.max(peak, acceleration);
                if (acceleration > SPIKE) spikes++;
            }
            velocity.set(vx, vy, vz);
            samples++;

            elapsed += dt;
            if (elapsed > WINDOW) { elapsed = 0; peak = 0; spikes = 0; }
        }

        String describe() {
            if (!primed || samples < 3) return "sin datos";
            return String.format("pico %6.0f gr/s2 picos %2d", peak, spikes);
        }
    }
}
