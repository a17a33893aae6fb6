/*
 * Uses the seat aligner on placed seats and on a cart seat, and checks the action-bar facings, the
 * rotate sound and the seat_facing payload sent to clients. The first test runs two sessions in
 * one game directory, so facings saved by the first reach a player who joins in the second. The
 * second test checks the rider's posture and target angle before and after the cart seat's facing
 * is stepped back to automatic.
 */
package dev.mito.coastersimmersion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class SeatAlignerTest {
    @Test
    void theAlignerStepsSeatsBothWaysAndTheSavedFacingsReachPlayersWhoJoin() {
        Path dir = GameRun.newGameDir();
        // Seat 2 goes forward, then 45°, then forward and automatic while sneaking. Seat 4 goes to
        // 315° while sneaking, then to automatic and forward without shift.
        String out = GameRun.play(dir, "place simulatedcoasters:coaster_seat 2 64 2",
                "place createcoasterseats:securable_seat 4 64 2", "tick 1", "give coasters_immersion:seat_aligner",
                "use 2 64 2", "use 2 64 2", "hold LEFT_SHIFT", "use 4 64 2", "use 2 64 2", "use 2 64 2",
                "release LEFT_SHIFT", "use 4 64 2", "use 4 64 2", "quit");
        // forward, 45°; sneaking: automatic -> 315°, 45° -> forward -> automatic; then 315° -> automatic -> forward
        assertTrue(out.replaceAll("(?s).*?\\[action bar\\] ([^\\n]*)", "$1|").startsWith(
                "Seat facing: forward|Seat facing: 45°|Seat facing: 315°|Seat facing: forward|Seat facing: automatic|"
                        + "Seat facing: automatic|Seat facing: forward|"), out);
        assertTrue(out.contains("[sound] minecraft:entity.item_frame.rotate_item BLOCKS volume 0.70 pitch 1.35 at (4.50"), out);
        assertTrue(out.contains("server -> Steve coasters_immersion:seat_facing"), out);

        String again = GameRun.play(dir, "join Alex", "quit");
        // Only seat 4 ends on a set facing (forward, step 0), so Alex receives that payload alone.
        // Seat 2 ended on automatic and is not sent.
        assertTrue(again.contains("server -> Alex coasters_immersion:seat_facing (9 bytes), headless client decoded "
                + "SeatFacingPayload[seat=[4, 64, 2], step=0]"), again);
        assertTrue(!again.contains("seat=[2, 64, 2]"), again);
    }

    @Test
    void anAlignedCartSeatTurnsItsRiderAndAutomaticFollowsTheLookAgain() {
        String seat = "use 20002048 65 20002048"; // the cart's seat, in its sub-level's plot
        // Three plain uses from automatic step through forward, 45° and 90°. The three sneaking
        // uses later step back to automatic, after which the rider follows the look toward 15 66
        // 0.5.
        String out = GameRun.play("track 0 64 0 40 64 0", "cart 5 65 0", "tick 1", "give coasters_immersion:seat_aligner",
                seat, seat, seat, "ride", "look 5 66 10", "key F7", "tick 30", "hud", "dismount", "hold LEFT_SHIFT",
                seat, seat, seat, "release LEFT_SHIFT", "ride", "look 15 66 0.5", "tick 40", "hud", "quit");
        assertTrue(out.contains("Seat facing: 90°") && out.contains("Seat facing: automatic"), out);
        assertTrue(out.substring(0, out.indexOf("> dismount")).contains("postura 0  objetivo 90.0"), out);
        assertTrue(out.substring(out.indexOf("> dismount")).contains("postura -90  objetivo -90.0"), out);
    }
}
