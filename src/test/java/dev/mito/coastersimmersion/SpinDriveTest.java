/*
 * Places a Spin Drive with a stone platform, then works its screen, redstone and breaking through
 * scripted sessions. It checks the assembled sub-levels, their spin, and the blocks put back
 * afterwards. play builds every script from the same four setup lines and appends quit. listed
 * reads each sub-level listing's turned angle and y spin, in order. The last test runs two
 * sessions in one directory to see the screen values reloaded.
 */
package dev.mito.coastersimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class SpinDriveTest {
    /**
     * Matches only listings whose x and z spin are exactly 0.000, capturing the turned angle and
     * the y spin in rpm.
     */
    private static final Pattern LISTED = Pattern.compile("turned ([0-9.]+) deg .* spin \\(0\\.000, (-?[0-9.]+), 0\\.000\\) rpm");

    /** A Spin Drive facing up at 0 64 0 with a stone on its output side, then the given lines. */
    private static String play(Path dir, String... lines) {
        // The stones at 0 65 0 and 1 65 0 sit on the output side of the up-facing drive and form
        // the platform that gets assembled.
        List<String> script = new ArrayList<>(List.of("place coasters_immersion:spin_drive 0 64 0",
                "place minecraft:stone 0 65 0", "place minecraft:stone 1 65 0", "tick 1"));
        script.addAll(List.of(lines));
        script.add("quit");
        return GameRun.play(dir, script.toArray(String[]::new));
    }

    /** Each listed sub-level's "turned" angle and spin about y, in order. */
    private static List<double[]> listed(String out) {
        List<double[]> found = new ArrayList<>();
        Matcher m = LISTED.matcher(out);
        while (m.find()) found.add(new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))});
        return found;
    }

    @Test
    void theScreenAssemblesThePlatformIntoASubLevel() {
        // After Assemble, the block at 1 65 0 must be air because its stone moved into the
        // sub-level.
        String out = play(GameRun.newGameDir(), "use 0 64 0", "click Assemble", "tick 1", "block 1 65 0", "sublevels");
        assertTrue(out.contains("coasters_immersion:toggle_spin"), out);
        assertTrue(out.contains("minecraft:air at 1, 65, 0"), out);
        assertTrue(out.contains("ServerSubLevel[") && out.contains("position (1.000, 65.500, 0.500)"), out);
    }

    @Test
    void spinTurnsThePlatformAtItsRpm() {
        String out = play(GameRun.newGameDir(), "redstone 0 64 0 on", "tick 20", "sublevels", "tick 20", "sublevels",
                "use 0 64 0", "tick 1", "screen");
        assertTrue(out.contains("Button \"Disassemble\""), out); // the redstone toggle reached the client
        List<double[]> seen = listed(out);
        assertEquals(2, seen.size());
        assertEquals(12.0, seen.get(1)[1], 1e-6);
        // The two listings are 20 ticks, one second, apart: 12 rpm is 12 × 360 / 60 = 72 degrees a
        // second, checked to within half a degree.
        assertEquals(72.0, seen.get(1)[0] - seen.get(0)[0], 0.5); // 12 rpm = 72 degrees a second
    }

    @Test
    void swingReversesEverySwingSeconds() {
        // Swing at 2 rpm, half a second each way (shift steps: rpm 12 -> 2, swing 4 -> 0.5).
        List<double[]> seen = listed(play(GameRun.newGameDir(), "use 0 64 0", "click Mode", "hold LEFT_SHIFT",
                "clickat 309 85", "clickat 309 85", "clickat 309 107", "clickat 309 107", "release LEFT_SHIFT",
                "click Done", "redstone 0 64 0 on", "tick 9", "sublevels", "tick 10", "sublevels", "tick 10", "sublevels"));
        // Reversing every 0.5 s means every 10 ticks, so listings at ticks 9, 19 and 29 fall in
        // alternating halves and see +2, -2 and +2 rpm.
        assertEquals(3, seen.size());
        assertEquals(2.0, seen.get(0)[1], 1e-6);
        assertEquals(-2.0, seen.get(1)[1], 1e-6);
        assertEquals(2.0, seen.get(2)[1], 1e-6);
    }

    @Test
    void disassemblyPutsTheBlocksBackTurnedAQuarterAboutEachAxis() {
        // Up (about +y), east (about +x) by a redstone pulse; north (about -z) by breaking the bearing.
        String out = play(GameRun.newGameDir(),
                "place coasters_immersion:spin_drive 10 64 0 east", "place minecraft:stone 11 64 0",
                "place minecraft:oak_planks 11 65 0",
                "place coasters_immersion:spin_drive 20 64 0 north", "place minecraft:stone 20 64 -1",
                "place minecraft:oak_planks 20 65 -1",
                "redstone 0 64 0 on", "redstone 10 64 0 on", "redstone 20 64 0 on", "tick 25", "sublevels",
                "redstone 0 64 0 off", "redstone 10 64 0 off", "tick 1", "redstone 0 64 0 on", "redstone 10 64 0 on",
                "tick 1", "place minecraft:air 20 64 0",
                "block 0 65 -1", "block 11 64 1", "block 21 64 -1", "block 1 65 0", "sublevels");
        assertTrue(out.contains("about (0.000, 1.000, 0.000)") && out.contains("about (1.000, 0.000, 0.000)")
                && out.contains("about (0.000, 0.000, -1.000)"), out);
        // Offsets from each drive turn a quarter about its axis. The stone at (1,1,0) from 0 64 0
        // ends at (0,1,-1). The planks at (1,1,0) from 10 64 0 end at (1,0,1), and the planks at
        // (0,1,-1) from 20 64 0 end at (1,0,-1).
        assertTrue(out.contains("minecraft:stone at 0, 65, -1"), out);
        assertTrue(out.contains("minecraft:oak_planks at 11, 64, 1"), out);
        assertTrue(out.contains("minecraft:oak_planks at 21, 64, -1"), out);
        assertTrue(out.contains("minecraft:air at 1, 65, 0"), out);
        // After the last listing no server sub-level remains, because all three were disassembled.
        assertTrue(!out.substring(out.lastIndexOf("> sublevels")).contains("ServerSubLevel["), out);
    }

    @Test
    void theScreenValuesSurviveASaveAndLoad() {
        Path dir = GameRun.newGameDir();
        // Sets swing mode and one + step, taking rpm from 12 to 13, then quits so the values are
        // saved.
        play(dir, "use 0 64 0", "click Mode", "click +", "click Done");
        String out = GameRun.play(dir, "block 0 64 0", "use 0 64 0", "tick 1", "screen", "quit");
        // The block dump must carry the values in the drive's saved data, and the reopened screen
        // must show them.
        assertTrue(out.contains("Mode:\"swing\"") && out.contains("Rpm:13.0d"), out);
        assertTrue(out.contains("\"Mode: Swing\"") && out.contains("\"13.0\""), out);
    }
}
