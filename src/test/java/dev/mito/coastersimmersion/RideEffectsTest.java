/*
 * Rides a cart along straight or bent track laid by script and checks the camera, blur, streak,
 * sound and chain-click output. FLAT_RIDE and DIP_AND_BEND are script prefixes, and ride appends
 * further lines to FLAT_RIDE and runs them in a given game directory. The helpers pull numbers out
 * of the printed output: cameras collects every camera line, and number takes group 1 of a regex's
 * first match. Two tests write a one-key client TOML into a fresh directory before playing, to
 * switch one option off.
 */
package dev.mito.coastersimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** The ride camera, speed blur and streaks, ride loops and chain-lift clicks, on a cart along a laid track. */
class RideEffectsTest {
    /**
     * Groups 1 to 3 capture eye y, roll and fov; x, z, yaw and pitch are matched but not kept.
     */
    private static final Pattern CAMERA = Pattern.compile("camera at \\(\\S+, (\\S+), \\S+\\) yaw \\S+ pitch \\S+ roll (\\S+) fov (\\S+),");
    /**
     * Lays a 60-block straight track at y 64, places a cart near its start, steps the player
     * beside it, mounts, and looks down the track.
     */
    private static final String[] FLAT_RIDE = {"track 0 64 10 60 64 10", "cart 2 64 10", "tp 2 64 9", "tick 1", "ride",
            "tick 2", "look 30 66 10"};

    private static String ride(Path dir, String... then) {
        return GameRun.play(dir, Stream.concat(Stream.of(FLAT_RIDE), Stream.of(then)).toArray(String[]::new));
    }

    /** Each camera line as {eye y, roll, fov}. */
    private static List<double[]> cameras(String out) {
        List<double[]> shots = new ArrayList<>();
        Matcher m = CAMERA.matcher(out);
        while (m.find()) shots.add(new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))});
        return shots;
    }

    /**
     * The assertTrue makes a missing match fail with the regex and the whole output, rather than
     * with an exception from group.
     */
    private static double number(String out, String regex) {
        Matcher m = Pattern.compile(regex).matcher(out);
        assertTrue(m.find(), regex + " in\n" + out);
        return Double.parseDouble(m.group(1));
    }

    /** A dip onto a flat (the body sinks into the seat), then a 45-degree bend (banking). */
    private static final String[] DIP_AND_BEND = {"track 0 72 10 20 64 10", "track 20 64 10 40 64 10", "track 40 64 10 60 64 30",
            "cart 2 71 10", "tp 2 73 9", "tick 1", "ride", "tick 2", "camera", "look 30 66 10", "cart velocity 30 0 0",
            "tick 20", "camera"};

    @Test
    void fovRollAndBodyTravelFollowTheRideAndDecayAfterDismount() {
        // DIP_AND_BEND prints two camera lines and these steps print four more, giving six shots.
        // Shot 0 comes before the push and shot 1 after twenty ticks at speed 30. Shots 2 to 4 are
        // two ticks apart through the bend, and shot 5 comes twenty ticks after dismount.
        String out = GameRun.play(Stream.concat(Stream.of(DIP_AND_BEND), Stream.of("tick 8", "camera", "tick 2", "camera",
                "tick 2", "camera", "dismount", "tick 20", "camera")).toArray(String[]::new));
        List<double[]> shots = cameras(out);
        assertEquals(6, shots.size(), out);
        assertTrue(shots.get(0)[2] < 71, out);
        assertTrue(shots.get(1)[2] > 80, out);
        // On the flat the seated eye is at 65.92; body travel moves it down after the dip.
        assertTrue(shots.get(1)[0] < 65.91, out);
        // Takes the largest absolute roll over the three bend shots, so the check holds whichever
        // of them catches the banking.
        double roll = Math.max(Math.abs(shots.get(2)[1]), Math.max(Math.abs(shots.get(3)[1]), Math.abs(shots.get(4)[1])));
        assertTrue(roll > 0.2, out);
        // Twenty ticks after dismount, fov and roll must be back to exactly 70 and 0.
        assertEquals(70.0, shots.get(5)[2], out);
        assertEquals(0.0, shots.get(5)[1], out);
    }

    @Test
    void withHeadInertiaOffTheBodyStillTravels() throws Exception {
        Path dir = GameRun.newGameDir();
        Files.createDirectories(dir.resolve("config"));
        // Only this key is written, so every other option is absent from the file.
        Files.writeString(dir.resolve("config/coasters_immersion-client.toml"), "[smooth]\nhead_inertia_ms = 0\n");
        String out = GameRun.play(dir, DIP_AND_BEND);
        // Shot 1, taken after twenty ticks on the flat, must still sit below the 65.92 seated eye
        // height.
        assertTrue(cameras(out).get(1)[0] < 65.91, out);
    }

    @Test
    void theBlurChainRunsWithStrengthAndTheStreaksAreDrawnAfterParticles() {
        String out = ride(GameRun.newGameDir(), "cart velocity 30 0 0", "tick 10", "frame");
        // [^}]* keeps the Strength match inside the braces of this one pass line.
        assertTrue(number(out, "pass coasters_immersion:speed_blur_depth minecraft:main -> swap \\{[^}]*Strength=([0-9.]+)") > 0, out);
        assertTrue(number(out, "after_particles:\n    entity_translucent_emissive\\[coasters_immersion:textures/misc/speed_streak.png\\]: (\\d+) vertices") > 0, out);
        // Recycled streaks stay in their 9-block shell (plus half a streak), not beyond it.
        Matcher extent = Pattern.compile("speed_streak.png\\]: .* within x (\\S+)\\.\\.(\\S+) y (\\S+)\\.\\.(\\S+) z (\\S+)\\.\\.(\\S+)\n").matcher(out);
        assertTrue(extent.find(), out);
        // Groups 1 to 6 are the x, y and z minimum and maximum, taken from the first streak line
        // only.
        for (int i = 1; i <= 6; i++) assertTrue(Math.abs(Double.parseDouble(extent.group(i))) < 11, out);
    }

    @Test
    void oneWindAndOneRailLoopGetLouderWithSpeed() {
        String out = ride(GameRun.newGameDir(), "cart velocity 10 0 0", "tick 10", "sounds",
                "cart velocity 30 0 0", "tick 10", "sounds", "dismount", "tick 12", "sounds");
        // Piece i follows the i-th sounds command. Cutting it at the next "\n> " leaves only that
        // command's list, which must have exactly two lines.
        String[] sounds = out.split("> sounds\n");
        for (int i = 1; i <= 2; i++) {
            assertEquals(2, sounds[i].split("\n> ")[0].lines().count(), out);
            assertTrue(sounds[i].contains("minecraft:item.elytra.flying PLAYERS") && sounds[i].contains("minecraft:entity.minecart.riding PLAYERS"), out);
        }
        String wind = "elytra.flying PLAYERS volume ([0-9.]+)";
        String rail = "minecart.riding PLAYERS volume ([0-9.]+)";
        // Wind must get strictly louder from speed 10 to 30, while the rail loop only must not get
        // quieter.
        assertTrue(number(sounds[2], wind) > number(sounds[1], wind), out);
        assertTrue(number(sounds[2], rail) >= number(sounds[1], rail), out);
        // Twelve ticks after dismount, nothing is playing.
        assertTrue(sounds[3].startsWith("no sounds playing"), out);
    }

    @Test
    void aCartClimbingSlowlyUpASlopeClicks() {
        // The track rises 16 blocks over 20 along x, and velocity 3,2,0 climbs it slowly for
        // thirty ticks.
        String out = GameRun.play("track 80 64 30 100 80 30", "cart 84 67 30", "tp 84 66 27", "tick 2",
                "cart velocity 3 2 0", "tick 30");
        assertTrue(out.contains("[sound] minecraft:block.chain.hit BLOCKS"), out);
    }

    @Test
    void theCameraMasterSwitchOffLeavesFovAndAnglesAlone() throws Exception {
        Path dir = GameRun.newGameDir();
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/coasters_immersion-client.toml"), "[camera]\n\tenabled = false\n");
        String out = ride(dir, "cart velocity 30 0 0", "tick 10", "frame");
        // With the master switch off, fov stays 70 in and out, and yaw, pitch and roll reach the
        // frame unchanged.
        assertTrue(out.contains("ViewportEvent.ComputeFov 70.00 -> 70.00"), out);
        assertTrue(out.contains("pitch 1.88 roll 0 -> yaw -91.02 pitch 1.88 roll 0.00"), out);
    }

    @Test
    void withoutItsPostChainFilesTheBlurFallsBackThenSwitchesItselfOff() throws Exception {
        // Resolves the post-chain folder through the test classpath, so the two JSON files can be
        // moved out of it for this run.
        Path post = Path.of(getClass().getResource("/assets/coasters_immersion/shaders/post/speed_blur.json").toURI()).getParent();
        Path hidden = Files.createTempDirectory("post");
        for (String name : List.of("speed_blur.json", "speed_blur_depth.json")) Files.move(post.resolve(name), hidden.resolve(name));
        String out;
        try {
            out = ride(GameRun.newGameDir(), "cart velocity 30 0 0", "tick 6", "frame");
        } finally {
            for (String name : List.of("speed_blur.json", "speed_blur_depth.json")) Files.move(hidden.resolve(name), post.resolve(name));
        }
        // The depth chain fails first, and the log reports that the radial blur is used instead.
        assertTrue(out.contains("se usa el radial.\njava.io.FileNotFoundException: coasters_immersion:shaders/post/speed_blur_depth.json"), out);
        // Two pieces means the switch-off message followed by the missing speed_blur.json appears
        // exactly once; no blur pass is drawn after it.
        assertEquals(2, out.split("queda desactivado.\njava.io.FileNotFoundException: coasters_immersion:shaders/post/speed_blur.json").length, out);
        assertFalse(out.contains("pass coasters_immersion:speed_blur"), out);
    }
}
