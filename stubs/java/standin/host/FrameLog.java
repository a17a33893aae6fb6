// Part of the stand-in host: the record of one frame of the stand-in renderer (there is no GPU). The
// renderer writes what it posted, drew and changed; the host's frame/camera commands print the last
// finished frame.
package standin.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FrameLog {
    private static long frames;
    private static Frame current = new Frame(0);
    private static Frame last;

    private FrameLog() {
    }

    /** Starts recording a new frame. */
    public static void begin() {
        current = new Frame(++frames);
    }

    /** Finishes the frame being recorded; it becomes the one the commands print. */
    public static void end() {
        last = current;
    }

    /** The last finished frame, or null before the first one. */
    public static Frame last() {
        return last;
    }

    /** The frame being recorded. */
    public static Frame current() {
        return current;
    }

    /** Draws recorded from now on belong to this part of the frame (e.g. a level stage). */
    public static void section(String name) {
        current.section = name;
    }

    public static void event(String line) {
        current.events.add(line);
    }

    public static void gl(String change) {
        current.gl.add(change);
    }

    public static void postPass(String line) {
        current.postPasses.add(line);
    }

    public static void warn(String line) {
        current.warnings.add(line);
    }

    /** One draw call of a render type: its vertices, already transformed by their poses. */
    public static void draw(String renderType, List<float[]> positions) {
        Draw draw = current.draws.computeIfAbsent(current.section, s -> new LinkedHashMap<>())
                .computeIfAbsent(renderType, t -> new Draw());
        draw.batches++;
        for (float[] p : positions) draw.add(p[0], p[1], p[2]);
    }

    public static final class Frame {
        public final long index;
        public final List<String> events = new ArrayList<>();
        /** Section (level stage, "players", "hands", "gui"...) to render type to what was drawn. */
        public final Map<String, Map<String, Draw>> draws = new LinkedHashMap<>();
        public final List<String> postPasses = new ArrayList<>();
        public final List<String> gl = new ArrayList<>();
        public final List<String> warnings = new ArrayList<>();
        public final List<String> playersDrawn = new ArrayList<>();
        /** Who drew the first-person arms; null when nobody did. */
        public String hands;
        public CameraShot camera;
        private String section = "frame";

        Frame(long index) {
            this.index = index;
        }
    }

    /** The camera as the frame used it. */
    public record CameraShot(double x, double y, double z, float yaw, float pitch, float roll, double fov,
            boolean detached) {
    }

    /** The vertices of one render type in one section, with their bounds (in the space they were drawn in). */
    public static final class Draw {
        public int batches;
        public int vertices;
        public float minX = Float.POSITIVE_INFINITY;
        public float minY = Float.POSITIVE_INFINITY;
        public float minZ = Float.POSITIVE_INFINITY;
        public float maxX = Float.NEGATIVE_INFINITY;
        public float maxY = Float.NEGATIVE_INFINITY;
        public float maxZ = Float.NEGATIVE_INFINITY;

        void add(float x, float y, float z) {
            vertices++;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
            maxZ = Math.max(maxZ, z);
        }
    }
}
