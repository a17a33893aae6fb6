/*
 * Drives the coaster drive block through scripted runs of GameRun.play and checks the printed
 * text: the block data the server keeps after the drive's screen closes, cart speeds read back
 * from `carts` listings, and binding messages. Each test plays its own script in a fresh game
 * directory, so tests share only the DRIVE prefix and the speeds parser. Every assertion passes
 * the whole output as its message, so a failure shows the full run. As the tests use it, one Mode
 * click selects trim, two select hold and three select stop, while an unclicked drive launches
 * carts from rest.
 */
package dev.mito.coastersimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class CoasterDriveTest {
    /**
     * The trailing space lets a test append "x y z facing" directly, as in DRIVE + "10 63 10
     * east".
     */
    private static final String DRIVE = "place coasters_immersion:coaster_drive ";

    /** Speed of each cart by the z of its track, from the last 'carts' listing. */
    private static Map<Integer, Double> speeds(String out) {
        Map<Integer, Double> speeds = new HashMap<>();
        // Only positions whose z is a whole number followed by .500 match, that is, carts centred
        // on tracks laid along a whole z, so carts on the tracks at z 10, 20, 30 and 40 give the
        // keys 10 to 40. The speed group takes digits and dots only. Because put replaces an
        // earlier match for the same z, a text holding several listings yields the values of its
        // last one.
        Matcher m = Pattern.compile("position \\([-\\d.]+, [-\\d.]+, (\\d+)\\.500\\) velocity .* speed ([\\d.]+)").matcher(out);
        while (m.find()) speeds.put(Integer.parseInt(m.group(1)), Double.parseDouble(m.group(2)));
        return speeds;
    }

    @Test
    void theScreenConfiguresTheDriveOnTheServerButNotFromAfar() {
        // The first session opens the screen two blocks from the drive and closes it there, so its
        // changes are stored. The second session clicks Mode again, but the player is teleported
        // to z 1, nine blocks from the drive, before esc closes the screen, so that change must
        // not reach the block.
        String out = GameRun.play(DRIVE + "10 63 10 east", "tick", "tp 10 64 8", "use 10 63 10", "screen",
                "click +", "clickat 333 107", "click Mode", "esc", "block 10 63 10",
                // Too far (over 8 blocks) when the screen closes: the server refuses.
                "use 10 63 10", "click Mode", "tp 10 64 1", "esc", "block 10 63 10", "quit");
        assertTrue(out.contains("Screen: CoasterDriveScreen"), out);
        // The trim mode and the range from the first session are kept. The test expects a target
        // of 13 after one "click +", and no "hold", which the second session's extra Mode click
        // would have set.
        assertTrue(out.contains("Mode:\"trim\",Range:4.0d,"), out);
        assertTrue(out.contains("TargetSpeed:13.0d"), out);
        assertFalse(out.contains("Mode:\"hold\""), out);
    }

    @Test
    void cartsInRangeAreLaunchedTrimmedOrHeldAndRedstoneTurnsADriveOff() {
        // Four parallel tracks at z 10 to 40 each get a drive at x 10. The drive at z 20 is
        // powered, z 30 gets one Mode click (trim), z 40 gets two (hold), and z 10 keeps its
        // default and is placed only after the screens are closed. All carts start at x 9. The
        // teleports before each "cart velocity" put the player beside the cart at z 30 and then at
        // z 40, giving those carts speeds of 20 (above the target of 12) and 4 (below it).
        String out = GameRun.play("track 0 64 10 40 64 10", "track 0 64 20 40 64 20", "track 0 64 30 40 64 30",
                "track 0 64 40 40 64 40", DRIVE + "10 63 20 east", "redstone 10 63 20 on",
                DRIVE + "10 63 30 east", DRIVE + "10 63 40 east", "tick",
                "tp 10 64 28", "use 10 63 30", "click Mode", "esc",
                "tp 10 64 38", "use 10 63 40", "click Mode", "click Mode", "esc",
                DRIVE + "10 63 10 east", "cart 9 64 10", "cart 9 64 20", "cart 9 64 30", "cart 9 64 40",
                "tp 9 64 31", "cart velocity 20 0 0", "tp 9 64 41", "cart velocity 4 0 0", "tick 4", "carts", "quit");
        Map<Integer, Double> speed = speeds(out);
        assertTrue(speed.get(10) > 1, out);                          // launched from rest
        assertEquals(0.0, speed.get(20), out);                       // powered: off
        assertTrue(speed.get(30) < 19 && speed.get(30) > 12, out);   // trimmed towards 12
        assertTrue(speed.get(40) > 5 && speed.get(40) <= 12, out);   // held: raised towards 12
    }

    @Test
    void stopHoldsTheCartForItsTimerThenReleasesIt() {
        // Three Mode clicks select stop, and four clicks at (309, 74) set the hold time, which the
        // first assertion reads as 1.0 s. The cart starts at x 3 with speed 6. After 26 ticks it
        // must be stopped on the drive. After 25 more ticks, past the 20 ticks of one second, it
        // must be moving again.
        String out = GameRun.play("track 0 64 10 40 64 10", "cart 3 64 10", DRIVE + "10 63 10 east", "tick",
                "tp 10 64 8", "use 10 63 10", "click Mode", "click Mode", "click Mode",
                "clickat 309 74", "clickat 309 74", "clickat 309 74", "clickat 309 74", "esc",
                "block 10 63 10", "cart velocity 6 0 0", "tick 26", "carts", "tick 25", "carts", "quit");
        assertTrue(out.contains("HoldSeconds:1.0d,") && out.contains("Mode:\"stop\""), out);
        // Splitting at the second "> carts" keeps the two listings apart, since speeds applied to
        // the whole text would return only the later listing's value for z 10.
        int second = out.lastIndexOf("> carts");
        assertEquals(0.0, speeds(out.substring(0, second)).get(10), out);   // stopped and held
        assertTrue(speeds(out.substring(second)).get(10) > 1, out);         // released after 1 s
    }

    @Test
    void aBoundDriveActsAtItsTargetAndItsReachIsDrawn() {
        // Two joined tracks run from x 0 to 40. The drive at x 5 is bound by clicking Bind and
        // then using the track block at 20, 64, 10, so it acts there, where the cart at x 18 runs,
        // rather than at its own position. Looking at the drive's centre before "frame" makes the
        // client draw its reach.
        String out = GameRun.play("track 0 64 10 20 64 10", "track 20 64 10 40 64 10", "cart 18 64 10",
                DRIVE + "5 63 10 east", "tick", "tp 5 64 8", "use 5 63 10", "click Bind", "use 20 64 10",
                "tick 5", "block 5 63 10", "carts", "look 5.5 63.5 10.5", "tick", "frame", "quit");
        assertTrue(out.contains("Drive bound to 20, 64, 10"), out);
        assertTrue(out.contains("The click was taken by the client."), out);
        assertTrue(out.contains("Target:"), out);
        assertTrue(speeds(out).get(10) > 1, out);
        // The reach is drawn as lines in the after_translucent_blocks stage of the frame dump.
        assertTrue(out.contains("after_translucent_blocks:\n    lines:"), out);
    }

    @Test
    void sneakingCancelsABindAndTheHoldStopsAtTheBlocksLimit() {
        // Using a block while sneaking during a bind must cancel the bind without sending
        // bind_drive. The screen is then reopened, and three Mode clicks select stop before shift
        // is held for the larger hold steps.
        List<String> script = new ArrayList<>(List.of(DRIVE + "5 63 10 east", "tick", "tp 5 64 8", "use 5 63 10",
                "click Bind", "hold LEFT_SHIFT", "use 8 63 10", "release LEFT_SHIFT", "use 5 63 10",
                "click Mode", "click Mode", "click Mode", "hold LEFT_SHIFT"));
        script.addAll(Collections.nCopies(25, "clickat 333 74")); // hold +5 s each: 3 -> 128 unclamped
        script.addAll(List.of("release LEFT_SHIFT", "tick", "screen", "quit"));
        String out = GameRun.play(script.toArray(String[]::new));
        assertTrue(out.contains("[action bar] Drive binding cancelled"), out);
        assertFalse(out.contains("client -> server coasters_immersion:bind_drive"), out);
        assertTrue(out.contains("Screen: CoasterDriveScreen"), out);
        // 25 steps of 5 s from 3 s would reach 128 s, but the screen reports 120 s, so the hold
        // time is capped at 120 s.
        assertTrue(out.contains("holds them for 120.0 s"), out);
    }
}
