package dev.mito.coastersimmersion.diag;

import dev.mito.coastersimmersion.client.gui.DiagnosticsHud;
import dev.mito.coastersimmersion.smooth.FrameClock;

import java.util.Arrays;

import org.joml.Quaterniondc;

/**
 * Mide y clasifica los tirones de la cámara.
 *
 * Guarda, en una ventana de las últimas muestras, la duración de cada fotograma y la
 * aceleración angular de la orientación cruda (entrada) y de la filtrada (salida).
 * Cada pico de la salida se atribuye a los datos, al rendimiento o al filtro, y se
 * guardan los últimos tirones para el HUD de diagnóstico.
 */
public final class JitterMonitor {

    /** Número de muestras de la ventana. */
    private static final int WINDOW = 256;
    /** Aceleración de salida, en grados/s², a partir de la que se cuenta un tirón. */
    private static final double SPIKE_THRESHOLD = 900.0;
    /** Un fotograma que dura más de esta proporción de la mediana es un tirón de rendimiento. */
    private static final double LONG_FRAME_FACTOR = 2.5;
    /** Cuántos tirones recientes se guardan. */
    private static final int EVENTS = 6;

    /** De dónde viene un tirón. */
    public enum Cause {
        /** La entrada ya llegaba con el pico. */
        DATOS,
        /** El fotograma duró mucho más que la mediana. */
        RENDIMIENTO,
        /** La entrada era suave; el pico lo creó el filtro. */
        FILTRO
    }

    private static final double[] frameSeconds = new double[WINDOW];
    private static final double[] inputAccel = new double[WINDOW];
    private static final double[] outputAccel = new double[WINDOW];
    private static int cursor;
    private static int filled;
    /** Búfer aparte para ordenar sin tocar las ventanas. */
    private static final double[] sortBuffer = new double[WINDOW];

    private static double lastInputAngle;
    private static double lastOutputAngle;
    private static double lastInputRate;
    private static double lastOutputRate;
    private static long lastNanos;

    /** Última orientación cruda distinta que se vio. */
    private static double lastRawW = Double.NaN;
    private static double lastRawX;
    private static double lastRawY;
    private static double lastRawZ;
    /** Fotogramas en los que la orientación cruda no cambió respecto a la anterior. */
    private static int staleFrames;
    private static int totalFrames;
    /** Periodo medio entre cambios de la orientación cruda (media móvil exponencial). */
    private static double dataInterval;
    private static long lastChangeNanos;

    /**
     * Indexed by ordinal, so the array follows the number of Cause constants.
     */
    private static final int[] causeCounts = new int[Cause.values().length];
    private static final long[] eventNanos = new long[EVENTS];
    private static final Cause[] eventCause = new Cause[EVENTS];
    private static final double[] eventMagnitude = new double[EVENTS];
    private static int eventCursor;
    private static int eventCount;

    /** Llamadas atendidas desde caché, contadas con {@link #cached()}. */
    private static int cachedCalls;
    /** Fotogramas en los que la entrada giró pero la salida se quedó quieta. */
    private static int frozenFrames;
    /** Si el filtro se aplicó en la última muestra. */
    private static boolean filterActive;
    /** Retraso entre las dos rotaciones, en grados. */
    private static double lagDegrees;
    /** Mediana de la duración de fotograma, recalculada cada 32 muestras. */
    private static double medianCache;
    private static int sinceMedian;

    private JitterMonitor() {
    }

    /** Cuenta una llamada atendida desde caché. */
    public static void cached() {
        cachedCalls++;
    }

    /** Llamadas atendidas desde caché. */
    public static int cachedCalls() {
        return cachedCalls;
    }

    /** Fotogramas en los que la cámara filtrada no rotó aunque la cruda sí. */
    public static int frozenFrames() {
        return frozenFrames;
    }

    /** Borra todas las métricas y cierra la grabación. */
    public static void reset() {
        cachedCalls = 0;
        frozenFrames = 0;
        cursor = 0;
        filled = 0;
        staleFrames = 0;
        totalFrames = 0;
        eventCursor = 0;
        eventCount = 0;
        dataInterval = 0;
        lastChangeNanos = 0;
        lastNanos = 0;
        lastRawW = Double.NaN;
        lastInputRate = 0;
        lastOutputRate = 0;
        medianCache = 0;
        Arrays.fill(causeCounts, 0);
        JitterLog.close();
    }

    /**
     * Registra un fotograma con la orientación cruda y la filtrada. Solo mide si el HUD
     * de diagnóstico está visible o se está grabando.
     */
    public static synchronized void sample(Quaterniondc raw, Quaterniondc filtered, boolean applied) {
        // The clock is not read while hidden. If measuring stops for more than half a second, the
        // next measured frame therefore takes the reset branch.
        if (!DiagnosticsHud.visible() && !JitterLog.recording()) {
            return;
        }
        filterActive = applied;
        long now = System.nanoTime();
        double dt = lastNanos == 0 ? 0.0 : (now - lastNanos) / 1e9;
        lastNanos = now;
        lagDegrees = angleBetween(raw, filtered);
        // The previous orientations are re-seeded here, so the next frame measures only its own
        // rotation and not the turn made during the gap. The NaN rates make the first acceleration
        // after this 0.
        if (dt <= 0.0 || dt > 0.5) { // Primer fotograma o pausa demasiado larga para medirla.
            lastRawW = Double.NaN;   // Se reinicia el seguimiento de los datos crudos.
            dotWithPrevious(raw, true);    // El giro se vuelve a medir desde este fotograma.
            dotWithPrevious(filtered, false);
            lastInputRate = Double.NaN;    // Sin velocidad anterior no se mide aceleracion.
            lastOutputRate = Double.NaN;
            return;
        }
        totalFrames++;
        trackDataRate(raw, now);

        double inputAngle = angleFrom(raw, true);
        double outputAngle = angleFrom(filtered, false);
        double inputRate = inputAngle / dt;
        double outputRate = outputAngle / dt;
        // Acceleration is the change in rate over this frame. Example: 90°/s then 120°/s with dt =
        // 1/60 s gives 30 × 60 = 1800°/s², which is above SPIKE_THRESHOLD.
        double inputA = Double.isNaN(lastInputRate) ? 0.0 : Math.abs(inputRate - lastInputRate) / dt;
        double outputA = Double.isNaN(lastOutputRate) ? 0.0 : Math.abs(outputRate - lastOutputRate) / dt;
        lastInputRate = inputRate;
        lastOutputRate = outputRate;

        frameSeconds[cursor] = dt;
        inputAccel[cursor] = inputA;
        outputAccel[cursor] = outputA;
        cursor = (cursor + 1) % WINDOW;
        if (filled < WINDOW) {
            filled++;
        }
        // medianCache is 0 on the first sample and after reset(), so the median is computed before
        // classify() first reads it.
        if (++sinceMedian >= 32 || medianCache <= 0) {
            sinceMedian = 0;
            medianCache = percentile(frameSeconds, 0.50);
        }
        // The 0.001° margin keeps rounding noise from counting as rotation.
        if (inputAngle > 0.001 && outputAngle <= 0.001) {
            frozenFrames++;
        }
        classify(now, dt, inputA, outputA);

        JitterLog.write(now, dt, inputRate, outputRate, inputA, outputA, lagDegrees,
                FrameClock.current(), cachedCalls);
    }

    /** Si la aceleración de salida supera el umbral, atribuye el tirón a una causa y lo guarda. */
    private static void classify(long now, double dt, double inputA, double outputA) {
        if (outputA < SPIKE_THRESHOLD) {
            return;
        }
        Cause cause;
        // The frame length is checked first, so a long frame counts as RENDIMIENTO even when the
        // input also spiked. Example: with a median of 1/60 s, frames over about 0.0417 s qualify.
        if (dt > medianCache * LONG_FRAME_FACTOR) {
            // El fotograma duró mucho más que la mediana.
            cause = Cause.RENDIMIENTO;
        } else if (inputA >= SPIKE_THRESHOLD) {
            // La entrada ya traía el pico.
            cause = Cause.DATOS;
        } else {
            // Entrada suave y fotograma normal: lo ha creado el filtro.
            cause = Cause.FILTRO;
        }
        causeCounts[cause.ordinal()]++;
        eventNanos[eventCursor] = now;
        eventCause[eventCursor] = cause;
        eventMagnitude[eventCursor] = outputA;
        eventCursor = (eventCursor + 1) % EVENTS;
        if (eventCount < EVENTS) {
            eventCount++;
        }
    }

    /** Lleva cuenta de cada cuánto cambian los datos crudos y de los fotogramas repetidos. */
    private static void trackDataRate(Quaterniondc raw, long now) {
        // NaN means there is no reference yet. The first frame after a reset or a pause only
        // stores one, and the change time restarts here, so the pause is not counted as a data
        // interval.
        if (Double.isNaN(lastRawW)) {
            remember(raw);
            lastChangeNanos = now;
            return;
        }
        // Exact comparison: any change in a component is new data, and only a bit-identical
        // orientation counts as stale.
        boolean changed = raw.w() != lastRawW || raw.x() != lastRawX
                || raw.y() != lastRawY || raw.z() != lastRawZ;
        if (!changed) {
            staleFrames++;
            return;
        }
        if (lastChangeNanos != 0) {
            double gap = (now - lastChangeNanos) / 1e9;
            // The first gap seeds the average, and later gaps weigh 10%. Example: an average of
            // 0.05 s and a gap of 0.1 s give 0.055 s.
            dataInterval = dataInterval == 0 ? gap : dataInterval * 0.9 + gap * 0.1;
        }
        lastChangeNanos = now;
        remember(raw);
    }

    private static void remember(Quaterniondc raw) {
        lastRawW = raw.w();
        lastRawX = raw.x();
        lastRawY = raw.y();
        lastRawZ = raw.z();
    }

    private static double angleFrom(Quaterniondc current, boolean input) {
        // A quaternion and its negation are the same rotation, so the absolute dot product is
        // used. Rounding can push it just above 1, where acos gives NaN, so it is clamped.
        // Example: a dot of 0.9999619 gives 2 × 0.5° = 1° of rotation since the previous frame.
        double angle = Math.toDegrees(2.0 * Math.acos(Math.min(1.0, Math.abs(dotWithPrevious(current, input)))));
        if (input) {
            lastInputAngle = angle;
        } else {
            lastOutputAngle = angle;
        }
        return angle;
    }

    /**
     * Orientaciones de entrada y de salida del fotograma anterior, para medir cuánto
     * giró cada una desde entonces.
     */
    private static double prevInW = Double.NaN, prevInX, prevInY, prevInZ;
    private static double prevOutW = Double.NaN, prevOutX, prevOutY, prevOutZ;

    /** Producto escalar de q con la orientación anterior del mismo tipo, que pasa a ser q. */
    private static double dotWithPrevious(Quaterniondc q, boolean input) {
        double dot;
        if (input) {
            dot = Double.isNaN(prevInW) ? 1.0
                    : prevInW * q.w() + prevInX * q.x() + prevInY * q.y() + prevInZ * q.z();
            prevInW = q.w();
            prevInX = q.x();
            prevInY = q.y();
            prevInZ = q.z();
        } else {
            dot = Double.isNaN(prevOutW) ? 1.0
                    : prevOutW * q.w() + prevOutX * q.x() + prevOutY * q.y() + prevOutZ * q.z();
            prevOutW = q.w();
            prevOutX = q.x();
            prevOutY = q.y();
            prevOutZ = q.z();
        }
        return dot;
    }

    /** Grados entre dos orientaciones. */
    private static double angleBetween(Quaterniondc a, Quaterniondc b) {
        double dot = Math.abs(a.w() * b.w() + a.x() * b.x() + a.y() * b.y() + a.z() * b.z());
        return Math.toDegrees(2.0 * Math.acos(Math.min(1.0, dot)));
    }

    public static boolean hasData() {
        // Requires more than 8 samples before the percentiles are shown.
        return filled > 8;
    }

    public static boolean filterActive() {
        return filterActive;
    }

    /** Retraso de la cámara filtrada respecto a la cruda, en grados. */
    public static double lagDegrees() {
        return lagDegrees;
    }

    public static double lastInputAngle() {
        return lastInputAngle;
    }

    public static double lastOutputAngle() {
        return lastOutputAngle;
    }

    public static double medianFrameSeconds() {
        return medianCache;
    }

    /** Duración de fotograma en el percentil dado (de 0 a 1). */
    public static double frameSecondsAt(double percentile) {
        return percentile(frameSeconds, percentile);
    }

    public static double inputAccelAt(double percentile) {
        return percentile(inputAccel, percentile);
    }

    public static double outputAccelAt(double percentile) {
        return percentile(outputAccel, percentile);
    }

    /** Frecuencia con la que cambian los datos crudos, o 0 si aún no se sabe. */
    public static double dataHertz() {
        return dataInterval > 0 ? 1.0 / dataInterval : 0.0;
    }

    /** Porcentaje de fotogramas sin datos crudos nuevos. */
    public static double stalePercent() {
        // Only frames that passed the dt check are counted in either total.
        return totalFrames == 0 ? 0.0 : 100.0 * staleFrames / totalFrames;
    }

    public static int count(Cause cause) {
        return causeCounts[cause.ordinal()];
    }

    public static int totalFrames() {
        return totalFrames;
    }

    /** Cuántos tirones recientes hay guardados. */
    public static int eventCount() {
        return eventCount;
    }

    /** Causa del {@code index}-ésimo tirón más reciente. */
    public static Cause eventCause(int index) {
        return eventCause[eventIndex(index)];
    }

    /** Aceleración de salida con que llegó el tirón. */
    public static double eventMagnitude(int index) {
        return eventMagnitude[eventIndex(index)];
    }

    /** Segundos transcurridos desde el tirón. */
    public static double eventSecondsAgo(int index) {
        return (System.nanoTime() - eventNanos[eventIndex(index)]) / 1e9;
    }

    /** Posición en el búfer circular del {@code index}-ésimo tirón más reciente. */
    private static int eventIndex(int index) {
        // Java's % can be negative, so EVENTS is added before the final %. Example: eventCursor 0
        // and index 0 give (-1 % 6 + 6) % 6 = 5, the last slot written. Only indices below
        // eventCount hold recorded events.
        return ((eventCursor - 1 - index) % EVENTS + EVENTS) % EVENTS;
    }

    /** La causa más repetida desde el último reinicio, o null si no hay ninguna. */
    public static Cause dominantCause() {
        Cause best = null;
        int bestCount = 0;
        for (Cause cause : Cause.values()) {
            int count = causeCounts[cause.ordinal()];
            // Strict comparison: on a tie the earlier constant is kept, and null is returned while
            // every count is 0.
            if (count > bestCount) {
                bestCount = count;
                best = cause;
            }
        }
        return best;
    }

    /** {@code percentile} de 0 a 1. */
    private static synchronized double percentile(double[] source, double percentile) {
        // The slots are written from 0 upward. The first `filled` entries are therefore exactly
        // the stored samples, even after reset() leaves old values further on.
        int size = Math.min(filled, WINDOW);
        if (size <= 0) {
            return 0.0;
        }
        // Sorting a copy keeps the windows in ring order for the next writes.
        System.arraycopy(source, 0, sortBuffer, 0, size);
        Arrays.sort(sortBuffer, 0, size);
        // Example: with 256 samples and 0.5, round(127.5) = 128 is the index taken.
        int index = (int) Math.min(size - 1, Math.max(0, Math.round(percentile * (size - 1))));
        return sortBuffer[index];
    }
}
