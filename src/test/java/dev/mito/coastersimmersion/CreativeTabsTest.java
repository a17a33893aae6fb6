/*
 * Opens the creative inventory, clicks two slots and checks the slot dump: spacer items pad a
 * mod's row, a titled spacer starts the next mod's row, a title bar is drawn, and clicking spacers
 * leaves nothing in hand.
 */
package dev.mito.coastersimmersion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CreativeTabsTest {
    @Test
    void coasterModsJoinTheTabUnderTitledSpacerRowsThatCannotBeClicked() {
        // Slots are 18 pixels apart from x 133, so (133, 96) is slot 9, the titled spacer, and
        // (169, 78) is slot 2, the first spacer after the two host items. Both clicks land on
        // spacers.
        String out = GameRun.play("creative", "tick 1", "screen", "clickat 133 96", "clickat 169 78", "quit");
        // two host items, the rest of the row padded, then a row whose first spacer has the title
        assertTrue(out.contains("  8 (277,78): coasters_immersion:tab_spacer\n"
                + "  9 (133,96): coasters_immersion:tab_spacer \"Coasters Immersion\"\n"), out);
        assertTrue(out.contains("  18 (133,114): coasters_immersion:seat_aligner\n"), out);
        assertTrue(out.contains("  27 (133,132): coasters_immersion:tab_spacer \"Create Coaster Seats\"\n"), out);
        assertTrue(out.contains("(128,92) \"Coasters Immersion\"") && out.contains("(124,87) 162x9 #FF26345A"), out);
        assertTrue(!out.contains("In hand"), out);
    }
}
