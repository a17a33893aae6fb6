package dev.mito.coastersimmersion.content.music;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Marcas de posicion para la musica del recorrido, guardadas en
 * {@code markers.json} y ordenadas por segundo.
 */
public final class MusicMarkers {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    /** Radio de una marca, en bloques. */
    public static final double TRIGGER_RADIUS = 3.5;

    /** Desfase tolerado. */
    public static final double DRIFT_TOLERANCE = 0.4;

    /** Posicion de la marca, segundo de la pista y pista opcional. */
    public static final class Marker {
        public double x;
        public double y;
        public double z;
        /** Segundo de la pista asociado a la marca. */
        public double seconds;
        /** Pista de la marca; solo se guarda cuando seconds es 0 o menos. */
        public String track;

        public Vec3 position() {
            return new Vec3(x, y, z);
        }
    }

    private static final List<Marker> MARKERS = new ArrayList<>();
    private static Path file;

    private MusicMarkers() {
    }

    public static void init(Path gameDirectory) {
        file = gameDirectory.resolve("coasters_immersion").resolve("markers.json");
        load();
    }

    public static List<Marker> all() {
        return MARKERS;
    }

    public static void add(Vec3 where, double seconds, String track) {
        Marker marker = new Marker();
        marker.x = where.x;
        marker.y = where.y;
        marker.z = where.z;
        marker.seconds = seconds;
        // La pista solo se guarda en marcas sin segundo.
        marker.track = seconds <= 0 ? track : null;
        MARKERS.add(marker);
        // La lista se mantiene ordenada por segundo, tambien en el json.
        MARKERS.sort((a, b) -> Double.compare(a.seconds, b.seconds));
        save();
    }

    /** Borra la marca mas cercana dentro del radio de la marca. */
    public static boolean removeNear(Vec3 where) {
        Marker nearest = null;
        double best = TRIGGER_RADIUS * TRIGGER_RADIUS;
        for (Marker marker : MARKERS) {
            double distance = marker.position().distanceToSqr(where);
            if (distance < best) { best = distance; nearest = marker; }
        }
        if (nearest == null) return false;
        MARKERS.remove(nearest);
        save();
        return true;
    }

    public static void clear() {
        MARKERS.clear();
        save();
    }

    public static String format(double seconds) {
        int total = (int) Math.round(seconds);
        return String.format(Locale.ROOT, "%d:%02d", total / 60, total % 60);
    }

    /** Acepta {@code 82}, {@code 1:22} o {@code 1:22.5}. Negativo si no se lee. */
    public static double parse(String text) {
        try {
            int colon = text.indexOf(':');
            if (colon < 0) return Math.max(0, Double.parseDouble(text.trim()));
            int minutes = Integer.parseInt(text.substring(0, colon).trim());
            double seconds = Double.parseDouble(text.substring(colon + 1).trim());
            return Math.max(0, minutes * 60 + seconds);
        } catch (RuntimeException error) {
            return -1;
        }
    }

    private static void load() {
        MARKERS.clear();
        if (file == null || !Files.isRegularFile(file)) return;
        try (BufferedReader reader = Files.newBufferedReader(file)) {
            List<Marker> loaded = GSON.fromJson(reader, new TypeToken<List<Marker>>() {}.getType());
            if (loaded != null) {
                MARKERS.addAll(loaded);
                MARKERS.sort((a, b) -> Double.compare(a.seconds, b.seconds));
            }
            LOGGER.info("[musica] {} marca(s) cargadas", MARKERS.size());
        } catch (Exception error) {
            LOGGER.warn("[musica] no se han podido leer las marcas", error);
        }
    }

    private static void save() {
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(MARKERS));
        } catch (IOException error) {
            LOGGER.warn("[musica] no se han podido guardar las marcas", error);
        }
    }
}
