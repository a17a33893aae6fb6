package dev.mito.coastersimmersion.diag;

import com.mojang.logging.LogUtils;

import dev.mito.coastersimmersion.client.ride.RideTelemetry;
import dev.mito.coastersimmersion.smooth.CameraFilter;
import dev.mito.coastersimmersion.smooth.SnapshotSpline;

import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Graba cada fotograma muestreado en un CSV en {@code logs/coasters-immersion-jitter.csv}
 * mientras la grabación está activa.
 *
 * Cada línea lleva tiempos, velocidades y aceleraciones de la cámara, el retraso del filtro,
 * las fuerzas G, el estado del spline y de las etapas del filtro, recolección de basura,
 * memoria, tick de juego, paso de la cámara y memoria reservada.
 * Un vigilante aparte anota en {@code logs/coasters-immersion-stalls.txt} las paradas largas
 * del hilo de dibujado.
 */
public final class JitterLog {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String HEADER =
            "t_ms,dt_ms,fps,in_deg_s,out_deg_s,in_accel,out_accel,lag_deg,frame,"
                    + "cached_calls,g_vert,g_lat,g_long,spline_ok,spline_stretch,spline_fallback,"
                    + "stab_deg,curve_deg,soft_mult,spring_deg,raw_pitch,out_pitch,"
                    + "gc_ms,heap_mb,game_tick,cam_step_m,"
                    + "alloc_kb,ours_kb";
    /** Tope de líneas; al alcanzarlo se cierra la grabación. */
    private static final int MAX_LINES = 400_000;

    private static BufferedWriter writer;
    private static Path path;
    private static long startNanos;
    private static int lines;

    /** Último latido del hilo de dibujado. Lo pone {@link #write}; el vigilante,
     *  en otro hilo, lo lee para saber si se ha quedado colgado. */
    private static volatile long lastFrameNanos;
    private static volatile boolean watching;
    private static Thread watchdog;
    private static BufferedWriter stallWriter;
    private static long lastGcMillis;

    /** Posición anterior de la cámara, para medir su paso entre fotogramas. */
    private static boolean hasLastCamera;
    private static double lastCamX;
    private static double lastCamY;
    private static double lastCamZ;

    private JitterLog() {
    }

    public static boolean recording() {
        return writer != null;
    }

    public static Path path() {
        return path;
    }

    public static int lines() {
        return lines;
    }

    /** Empieza o cierra la grabación; devuelve si queda grabando. */
    public static boolean toggle() {
        if (recording()) {
            close();
            return false;
        }
        return start();
    }

    private static boolean start() {
        try {
            Path folder = Minecraft.getInstance().gameDirectory.toPath().resolve("logs");
            Files.createDirectories(folder);
            path = folder.resolve("coasters-immersion-jitter.csv");
            writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE);
            writer.write(HEADER);
            writer.newLine();
            startNanos = System.nanoTime();
            lines = 0;
            lastGcMillis = gcMillis();
            hasLastCamera = false;
            startWatchdog(folder);
            AllocProbe.reset();
            return true;
        } catch (IOException exception) {
            LOGGER.error("No se pudo abrir el registro de tirones.", exception);
            writer = null;
            return false;
        }
    }

    /**
     * Arranca un hilo que vigila al hilo de dibujado: si este no da un latido
     * en mucho tiempo, se vuelcan sus trazas en un fichero aparte.
     */
    private static void startWatchdog(Path folder) {
        try {
            stallWriter = Files.newBufferedWriter(folder.resolve("coasters-immersion-stalls.txt"),
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
        } catch (IOException exception) {
            stallWriter = null;
            // Sin archivo no hay vigilante.
            return;
        }
        Thread renderThread = Thread.currentThread();
        lastFrameNanos = System.nanoTime();
        watching = true;
        watchdog = new Thread(() -> watch(renderThread), "coasters-immersion-stall-watchdog");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    /** Duerme 10 ms en bucle. Lo que se pase de esos 10 ms indica cuánto se retrasó el
     *  propio vigilante; si el último fotograma tiene más de 70 ms, se anota una parada
     *  una sola vez hasta que vuelvan los fotogramas. */
    private static void watch(Thread renderThread) {
        boolean captured = false;
        long recordingStart = startNanos;
        while (watching) {
            long before = System.nanoTime();
            try {
                Thread.sleep(10);
            } catch (InterruptedException exception) {
                return;
            }
            long woke = System.nanoTime();
            double overshootMs = (woke - before) / 1_000_000.0 - 10.0;
            double sinceFrameMs = (woke - lastFrameNanos) / 1_000_000.0;
            if (sinceFrameMs < 25.0) {
                captured = false; // Han vuelto los fotogramas; queda armado para la siguiente.
                continue;
            }
            if (sinceFrameMs > 70.0 && !captured) {
                captured = true;
                try {
                    writeStall(renderThread, (woke - recordingStart) / 1e6, sinceFrameMs, overshootMs);
                } catch (Throwable ignored) {
                    // El vigilante no debe tumbar el juego.
                }
            }
        }
    }

    private static void writeStall(Thread renderThread, double atMs,
                                   double sinceFrameMs, double overshootMs) throws IOException {
        BufferedWriter out = stallWriter;
        if (out == null) {
            return;
        }
        long gcCount = 0;
        long gcTime = 0;
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            gcCount += Math.max(0, bean.getCollectionCount());
            gcTime += Math.max(0, bean.getCollectionTime());
        }
        out.write(String.format(Locale.ROOT,
                "=== t=%.0f ms | sin fotograma %.0f ms | el vigilante se retraso %.0f ms (%s) "
                        + "| gc total %d ciclos, %d ms%n",
                atMs, sinceFrameMs, overshootMs,
                overshootMs > 40.0 ? "PARADA DE TODA LA JVM" : "solo el hilo de dibujado",
                gcCount, gcTime));
        dumpThread(out, "Render thread", renderThread);
        for (Thread candidate : Thread.getAllStackTraces().keySet()) {
            if ("Server thread".equals(candidate.getName())) {
                dumpThread(out, "Server thread", candidate);
                break;
            }
        }
        out.newLine();
        out.flush();
    }

    private static void dumpThread(BufferedWriter out, String name, Thread thread) throws IOException {
        if (thread == null) {
            return;
        }
        StackTraceElement[] stack = thread.getStackTrace();
        out.write("  " + name + " [" + thread.getState() + "]");
        out.newLine();
        for (int i = 0; i < Math.min(28, stack.length); i++) {
            out.write("    " + stack[i]);
            out.newLine();
        }
    }

    private static long gcMillis() {
        long total = 0;
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            long time = bean.getCollectionTime();
            if (time > 0) {
                total += time;
            }
        }
        return total;
    }

    /** Anota un fotograma en el CSV. */
    static void write(long nanos, double dt, double inputRate, double outputRate,
                      double inputAccel, double outputAccel, double lag,
                      long frame, int cachedCalls) {
        if (writer == null) {
            return;
        }
        lastFrameNanos = nanos; // Latido para el vigilante.
        if (lines >= MAX_LINES) {
            close();
            return;
        }
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        double step = hasLastCamera
                ? Math.sqrt((camera.x - lastCamX) * (camera.x - lastCamX)
                + (camera.y - lastCamY) * (camera.y - lastCamY)
                + (camera.z - lastCamZ) * (camera.z - lastCamZ))
                : 0.0;
        lastCamX = camera.x;
        lastCamY = camera.y;
        lastCamZ = camera.z;
        hasLastCamera = true;

        long gcNow = gcMillis();
        long gcDelta = gcNow - lastGcMillis;
        lastGcMillis = gcNow;
        Runtime runtime = Runtime.getRuntime();
        double heap = (runtime.totalMemory() - runtime.freeMemory()) / 1048576.0;
        ClientLevel level = Minecraft.getInstance().level;
        long tick = level != null ? level.getGameTime() : -1;

        try {
            writer.write(String.format(Locale.ROOT,
                    "%.1f,%.3f,%.1f,%.2f,%.2f,%.1f,%.1f,%.2f,%d,%d,"
                            + "%.3f,%.3f,%.3f,%d,%d,%d,%.2f,%.2f,%.2f,%.2f,"
                            + "%.1f,%.1f,"
                            + "%d,%.0f,%d,%.4f,"
                            + "%.1f,%.1f",
                    (nanos - startNanos) / 1e6, dt * 1000.0, 1.0 / dt,
                    inputRate, outputRate, inputAccel, outputAccel, lag,
                    frame, cachedCalls,
                    RideTelemetry.verticalG(), RideTelemetry.lateralG(),
                    RideTelemetry.longitudinalG(),
                    SnapshotSpline.applied, SnapshotSpline.stretched,
                    SnapshotSpline.fallbacks,
                    CameraFilter.stageStabilizer, CameraFilter.stageCurve,
                    CameraFilter.stageSoftening, CameraFilter.stageSpring,
                    CameraFilter.rawPitch, CameraFilter.outPitch,
                    gcDelta, heap, tick, step,
                    AllocProbe.takeTotal() / 1024.0, AllocProbe.takeOurs() / 1024.0));
            writer.newLine();
            lines++;
        } catch (IOException exception) {
            LOGGER.error("Fallo escribiendo el registro de tirones; se detiene.", exception);
            close();
        }
    }

    public static void close() {
        if (writer == null) {
            return;
        }
        try {
            writer.flush();
            writer.close();
        } catch (IOException ignored) {
        }
        writer = null;
        watching = false; // Sin grabación no hay nada que vigilar.
        if (watchdog != null) {
            watchdog.interrupt();
            watchdog = null;
        }
        if (stallWriter != null) {
            try {
                stallWriter.flush();
                stallWriter.close();
            } catch (IOException ignored) {
            }
            stallWriter = null;
        }
    }
}
