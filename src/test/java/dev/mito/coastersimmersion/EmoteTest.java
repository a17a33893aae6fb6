/*
 * Exercises emote poses through scripted runs: the radial wheel and the set_pose packets it sends,
 * the sync sent back to other players, server rules read from a TOML config, the timed release,
 * leaving the world, and rider arm poses in third person (model dumps) and first person (frame
 * dumps). part and armsTop read numbers only from the text printed before a given command marker,
 * so each assertion sees the state at that point of the script.
 */
package dev.mito.coastersimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class EmoteTest {
    private static final String SET_POSE = "client -> server coasters_immersion:set_pose";
    /**
     * A straight track followed by one that turns from z 10 to z 30, so a cart given speed 12
     * enters a curve shortly after starting.
     */
    private static final String[] RIDE = {"track 0 64 10 20 64 10", "track 20 64 10 40 64 30", "cart 2 64 10", "ride",
            "cart velocity 12 0 0"};

    private static Path config(String file, String toml) throws IOException {
        Path dir = GameRun.newGameDir();
        Files.createDirectories(dir.resolve("config"));
        // The file name becomes coasters_immersion-server.toml or coasters_immersion-client.toml,
        // depending on file.
        Files.writeString(dir.resolve("config/coasters_immersion-" + file + ".toml"), toml);
        return dir;
    }

    private static String[] ride(String... more) {
        // RIDE comes first, then the test's own lines.
        String[] all = new String[RIDE.length + more.length];
        System.arraycopy(RIDE, 0, all, 0, RIDE.length);
        System.arraycopy(more, 0, all, RIDE.length, more.length);
        return all;
    }

    /** The rotation about an axis (0 x, 1 y, 2 z) of a model part, from the last `model` printed before `until`. */
    private static double part(String out, String until, String name, int axis) {
        String text = out.substring(0, out.indexOf(until));
        // Cutting the text at until makes lastIndexOf find the dump nearest before that command.
        // The dump line reads "name x v y v z v", so after trimming and splitting the value for an
        // axis sits at index 2 + axis * 2: 2 for x, 4 for y, 6 for z.
        String line = text.substring(text.lastIndexOf("  " + name + " ")).lines().findFirst().orElseThrow();
        return Double.parseDouble(line.trim().split("\\s+")[2 + axis * 2]);
    }

    /** The y range "min..max" of the first-person arms drawn in the last `frame` printed before `until`. */
    private static double armsTop(String out, String until) {
        // The match requires a hands section reporting 48 vertices. Its x range must reach past
        // -0.1 and past 0.1, which the code takes to mean both arms. Group 3 is the highest y. The
        // loop keeps the last match, and NaN is returned when there is none.
        Matcher m = Pattern.compile("hands:\\n.*: 48 vertices.* x (-[\\d.]+)\\.\\.([\\d.]+) y -?[\\d.]+\\.\\.(-?[\\d.]+)")
                .matcher(out.substring(0, out.indexOf(until)));
        double top = Double.NaN;
        while (m.find()) {
            assertTrue(Double.parseDouble(m.group(1)) < -0.1 && Double.parseDouble(m.group(2)) > 0.1, "both arms");
            top = Double.parseDouble(m.group(3));
        }
        return top;
    }

    @Test
    void wheelPicksThePoseUnderThePointerAndBothPlayersShowTheirPoses() {
        // Holding R opens the wheel. Escape closes it without choosing. The second opening chooses
        // the pose under (120, 174). Holding and releasing R again without a click follows, and
        // then Alex sets the pose "point".
        String out = GameRun.play("key F5", "join Alex", "tick 2", "hold R", "screen", "key ESCAPE", "release R",
                "hold R", "clickat 120 174", "release R", "tick 6", "model", "hold R", "release R",
                "as Alex pose point", "tick 5", "model Alex", "quit");
        assertTrue(out.contains("Screen: EmoteRadialScreen"), out);
        // Exactly two set_pose sends are expected, and the first of them only after the click.
        assertEquals(2, out.split(SET_POSE, -1).length - 1, out);
        assertTrue(out.indexOf(SET_POSE) > out.indexOf("> clickat"), out);
        assertTrue(out.contains("headless client decoded SyncPosePayload[player=5627dd98-e6be-3c21-b8a8-e92344183641,"
                + " poseId=Optional[coasters_immersion:selfie]]"), out);
        // Steve's pose is read from the dump before "> as Alex" and Alex's from the last dump.
        // These are fixed angles, checked within 0.01 degrees.
        assertEquals(-135.0, part(out, "> as Alex", "rightArm", 0), 0.01, out);
        assertEquals(-15.0, part(out, "> as Alex", "head", 1), 0.01, out);
        assertEquals(-90.0, part(out, "> quit", "rightArm", 0), 0.01, out);
        assertEquals(-5.0, part(out, "> quit", "rightArm", 1), 0.01, out);
    }

    @Test
    void theWheelsPosePreviewsPlayOverTime() {
        String out = GameRun.play("hold R", "tick 2", "model", "tick 4", "model", "tick 5", "model", "quit");
        // The right arm's z is sampled at ticks 2, 6 and 11 while the wheel stays open.
        double[] z = {part(out, "> tick 4", "rightArm", 2), part(out, "> tick 5", "rightArm", 2), part(out, "> quit", "rightArm", 2)};
        // Three samples, so a sample pair that straddles the wave's turn cannot hide the motion.
        assertTrue(Math.max(z[0], Math.max(z[1], z[2])) - Math.min(z[0], Math.min(z[1], z[2])) > 5.0, out);
    }

    @Test
    void serverRulesRefuseEmotesSelfieAndPosesInsideTheCooldown() throws IOException {
        // With selfie disallowed and a 40-tick cooldown, selfie is refused, wave is synced to
        // Steve as a 41-byte packet, and cheer, sent right after wave, is refused. The second run
        // turns emotes off, and wave is refused.
        String out = GameRun.play(config("server", "allow_selfie = false\nemote_cooldown_ticks = 40\n"),
                "join Alex", "as Alex pose selfie", "as Alex pose wave", "as Alex pose cheer", "quit");
        assertFalse(out.contains("selfie]"), out);
        assertTrue(out.contains("server -> Steve coasters_immersion:sync_pose (41 bytes)"), out);
        assertFalse(out.contains("cheer]"), out);
        out = GameRun.play(config("server", "enable_emotes = false\n"), "join Alex", "as Alex pose wave", "quit");
        assertFalse(out.contains("wave]"), out);
    }

    @Test
    void theNextPoseIsReleasedAfterOneHundredTicks() {
        // G sets cheer one tick in. The 1-byte set_pose that releases it must appear during the
        // last three ticks, 98 to 100 ticks after the key.
        String out = GameRun.play("tick 1", "key G", "tick 97", "tick 3", "quit");
        assertTrue(out.contains("[Immersion] Pose: cheer"), out);
        int released = out.indexOf(SET_POSE + " (1 bytes)");
        assertTrue(released > out.indexOf("> tick 3") && released < out.indexOf("> quit"), out);
    }

    @Test
    void leavingTheWorldDropsThePoseItsTimedReleaseAndClosesTheRecording() throws IOException {
        Path dir = GameRun.newGameDir();
        // F8 starts a jitter recording and G sets cheer. The player then leaves to the title
        // screen and joins again. The 101 ticks after rejoining pass the 100-tick release time,
        // yet no set_pose may be sent after "> play". An arm x above -10 shows the pose is gone,
        // and more than 10 CSV lines show the recording was written out.
        String out = GameRun.play(dir, ride("key F8", "key G", "tick 40", "title", "play", "key F5", "tick 101",
                "model", "quit"));
        assertTrue(out.contains("[Immersion] Pose: cheer"), out);
        assertFalse(out.substring(out.indexOf("> play")).contains(SET_POSE), out);
        assertTrue(part(out, "> quit", "rightArm", 0) > -10.0, out);
        assertTrue(Files.readAllLines(dir.resolve("logs/coasters-immersion-jitter.csv")).size() > 10, out);
    }

    @Test
    void aRiderLeansInTheCurveAndRaisesTheArmsWithH() throws IOException {
        // hands_up_mode = 1 lets H raise the arms while riding.
        String out = GameRun.play(config("client", "[camera]\nhands_up_mode = 1\n"),
                ride("key F5", "tick 40", "model", "key H", "tick 5", "model", "tick 10", "model", "quit"));
        // Before H, the head's roll in the curve exceeds 2 degrees and the arm is above -60. Five
        // ticks after H, the arm is still above -125, so it rises gradually. Ten ticks later, both
        // arms are below -150.
        assertTrue(Math.abs(part(out, "> key H", "head", 2)) > 2.0, out);
        assertTrue(part(out, "> key H", "rightArm", 0) > -60.0, out);
        assertTrue(part(out, "> tick 10", "rightArm", 0) > -125.0, out); // drawn in third person, still one update a frame
        assertTrue(part(out, "> quit", "rightArm", 0) < -150.0 && part(out, "> quit", "leftArm", 0) < -150.0, out);
    }

    @Test
    void firstPersonArmsAreDrawnByTheModAndRiseWithH() throws IOException {
        // Without F5, the view stays in first person, where the mod draws the arms itself. Their
        // top y stays below -0.5 before H and rises above -0.3 fifteen ticks after it.
        String out = GameRun.play(config("client", "[camera]\nhands_up_mode = 1\n"),
                ride("tick 2", "frame", "key H", "tick 15", "frame", "quit"));
        assertTrue(out.contains("first-person arms: cancelled by the mod"), out);
        assertTrue(armsTop(out, "> key H") < -0.5, out);
        assertTrue(armsTop(out, "> quit") > -0.3, out);
    }
}
