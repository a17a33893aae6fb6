/*
 * Tests the new_blocks switch in the mod's config.ini. A first run writes the file with the switch
 * on; rewriting it to false removes a placed drive block from the world and shrinks the merged
 * creative tab; an unparsable value falls back to true and logs why. Each test keeps one game
 * directory across its runs, so the file written by one run is read by the next.
 */
package dev.mito.coastersimmersion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ContentVisibilityTest {
    @Test
    void hiddenNewBlocksLeaveTheWorldAndTheMergedTab() throws Exception {
        Path dir = GameRun.newGameDir();
        GameRun.play(dir, "place coasters_immersion:coaster_drive 3 64 3", "quit");
        Path ini = dir.resolve("coasters_immersion/config.ini");
        assertTrue(Files.readString(ini).contains("new_blocks = true"));
        Files.writeString(ini, "new_blocks = false\n");

        String out = GameRun.play(dir, "block 3 64 3", "creative", "quit");
        assertTrue(out.contains("minecraft:air at 3, 64, 3"), out);
        // With the new blocks hidden, the merged tab reports 19 items.
        assertTrue(out.contains("simulatedcoasters:main \"Create: Coasters Simulated\": 19 items"), out);
    }

    @Test
    void anUnreadableValueKeepsTheContentVisible() throws Exception {
        Path dir = GameRun.newGameDir();
        Files.createDirectories(dir.resolve("coasters_immersion"));
        Files.writeString(dir.resolve("coasters_immersion/config.ini"), "new_blocks = maybe\n");
        String out = GameRun.play(dir, "quit");
        assertTrue(out.contains("Invalid new_blocks value 'maybe'; using true"), out);
        assertTrue(out.contains("Content visibility: new_blocks=true"), out);
    }
}
