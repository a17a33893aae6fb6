/*
 * Drives the mod's options screen through scripted sessions and checks what they print and what
 * ends up in the client TOML. Each test passes script lines to GameRun.play, which returns the
 * session output. Tests that read the config first create a game directory, so config can open its
 * coasters_immersion-client.toml after the run. Output is often split on "> screen" so that each
 * piece holds one screen dump. Clicks use the GUI coordinates given in the class comment.
 */
package dev.mito.coastersimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** The options screen (GUI 427x240: in a world the list starts at x 196, y 47, rows 28 apart). */
class OptionsScreenTest {
    /**
     * Printed on each switch to the options screen; count tallies it to check how many routes
     * opened it.
     */
    private static final String OPENED = "Screen is now: ImmersionOptionsScreen";

    /**
     * Parses the client TOML the session left in dir and returns the values for keys in the order
     * given, so the result can be compared with one List.of literal.
     */
    private static List<Object> config(Path dir, String... keys) throws IOException {
        try (Reader reader = Files.newBufferedReader(dir.resolve("config/coasters_immersion-client.toml"))) {
            Config config = new TomlParser().parse(reader);
            return Stream.of(keys).map(key -> (Object) config.get(key)).toList();
        }
    }

    private static int count(String out, String text) {
        // Pattern.quote keeps dots and brackets literal, and limit -1 keeps trailing empty pieces.
        // So "a.b.a" split on "a" gives ["", ".b.", ""], three pieces and a count of two.
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    void kThePauseIconVideoSettingsAndSodiumOpenItInAWorld() {
        // Reaches the screen by key K, by the pause-menu icon at 97,150 after esc, through Video
        // Settings and by the sodium button, with Done and ticks in between.
        String out = GameRun.play("key K", "tick 14", "screen", "click Done", "tick 12",
                "esc", "clickat 97 150", "tick 14", "click Done", "tick 12",
                "click Options...", "click Video Settings...", "click Coasters Immersion...", "sodium button");
        assertTrue(out.contains("Screen: ImmersionOptionsScreen"), out);
        assertTrue(out.contains("FlatButton \"Start Preview\" at (16,183) 116x18\n"), out); // the sidebar
        // An exact count rather than contains, so a route that opens nothing, or opens the screen
        // twice, fails.
        assertEquals(3, count(out, OPENED), out);
    }

    @Test
    void theIconVideoSettingsAndSodiumOpenItOnTheTitleScreen() {
        String out = GameRun.play("title", "clickat 409 18", "tick 14", "screen", "click Done", "tick 12",
                "click Options...", "click Video Settings...", "click Coasters Immersion...", "sodium button");
        assertTrue(out.contains("FlatButton \"Start Preview\" at (0,0) 10x18, hidden"), out); // one card
        assertTrue(out.contains("FlatButton \"Done\" at (26,198) 128x18\n"), out);
        assertEquals(3, count(out, OPENED), out);
    }

    @Test
    void aToggleAndASliderOnEachPageAreSavedByDone() throws IOException {
        Path dir = GameRun.newGameDir();
        // After K, two clicks at x 300 change settings on the first page. Each clickat 60 at y 81,
        // 98, 115, 132, 149 and 166 (17 apart) picks the next sidebar page, and the x 300 clicks
        // after it change rows on that page. That makes thirteen changed values, one for each key
        // read below.
        GameRun.play(dir, "key K", "tick 14", "clickat 300 110", "clickat 300 150",
                "clickat 60 81", "clickat 300 82", "clickat 300 122",
                "clickat 60 98", "clickat 300 94", "clickat 300 110",
                "clickat 60 115", "clickat 300 54", "clickat 300 94",
                "clickat 60 132", "clickat 300 82",
                "clickat 60 149", "clickat 300 94", "clickat 300 110",
                "clickat 60 166", "clickat 300 94", "clickat 300 110", "click Done", "tick 12");
        // Read only after the session ends with Done and twelve ticks, the point at which the test
        // expects the values saved.
        assertEquals(List.of(false, 75, false, 20, 50, false, false, 50, true, 17, true, 50, false),
                config(dir, "camera.enabled", "smooth.head_inertia_ms", "camera.dynamic_fov",
                        "camera.max_fov_increase", "camera.rider_reactions", "camera.hands_up", "sound.enabled",
                        "sound.wind_volume", "camera.inertia_any_vehicle", "render.sublevel_render_distance",
                        "render.sublevel_occlusion", "camera.head_follows_camera", "camera.anchor_head"));
    }

    @Test
    void aPresetSetsItsValuesAndTouchingOneShowsCustom() throws IOException {
        Path dir = GameRun.newGameDir();
        // The session echoes each command after "> ", so splitting on "> screen" leaves piece 1
        // with the dump taken after the preset click at 253,66. Piece 2 holds the dump taken after
        // the slider click at 300,150.
        String[] shown = GameRun.play(dir, "key K", "tick 14", "clickat 253 66", "tick 1", "screen",
                "clickat 300 150", "tick 1", "screen", "click Done", "tick 12").split("> screen");
        assertTrue(shown[1].contains("\"Soft\"") && shown[1].contains("\"115 ms\""), shown[1]);
        assertTrue(shown[2].contains("\"Custom\"") && shown[2].contains("\"75 ms\""), shown[2]);
        // The stored custom values begin with 75 and 90, the same head inertia and curve smoothing
        // values the file holds.
        assertEquals(List.of(75, 90, false, "75,90,90,45,30,15,45,35,45,35,45,30,0,0,0"), config(dir,
                "smooth.head_inertia_ms", "smooth.curve_smoothing", "speed_fx.motion_blur", "menu.custom_values"));
    }

    @Test
    void presetsMatchUntilAValueMovesAndCustomBringsBackTheOwnValues() {
        String out = GameRun.play("sodium set preset 3", "sodium set head_inertia 100", "sodium preset",
                "sodium set preset 2", "sodium set preset 4", "sodium head_inertia",
                "sodium set preset 0", "sodium set camera OFF", "sodium preset");
        // results() yields every preset report in output order, so the list lines up with the
        // commands that print one.
        Matcher preset = Pattern.compile("preset: \"Preset\" = (\\w+)").matcher(out);
        List<String> names = preset.results().map(result -> result.group(1)).toList();
        // Recommended also needs its extras: Camera Effects off breaks the match.
        assertEquals(List.of("Intense", "Custom", "Balanced", "Custom", "Recommended", "Custom"), names, out);
        // Head inertia was set to 100 while on preset 3; after switching to Balanced, choosing
        // preset 4 reports 100 ms again.
        assertTrue(out.contains("head_inertia: \"Head Inertia\" = 100 ms"), out);
    }

    @Test
    void previewDrivesTheTelemetryItsHudDraws() {
        String[] shown = GameRun.play("key K", "tick 14", "click Start Preview", "tick 20", "screen",
                "click Stop Preview", "tick 14", "screen").split("> screen");
        // Takes the first km/h value in the first dump; after twenty ticks of preview it must
        // exceed 5.
        Matcher speed = Pattern.compile("\"(\\d+) km/h\"").matcher(shown[1]);
        assertTrue(shown[1].contains("\"Preview Ride\"") && speed.find() && Integer.parseInt(speed.group(1)) > 5,
                shown[1]);
        assertFalse(shown[2].contains("Preview Ride"), shown[2]);
    }

    @Test
    void aSodiumOptionChangesTheValueTheScreenShows() throws IOException {
        Path dir = GameRun.newGameDir();
        // The sodium changes come first, so the first dump must show 100 ms. The click at 300,150
        // then moves head inertia to 75, and the final sodium query sees this because shown[1]
        // runs to the end of the output. No Done is clicked before the file is read.
        String[] shown = GameRun.play(dir, "sodium set head_inertia 100", "sodium set camera OFF",
                "key K", "tick 14", "screen", "clickat 300 150", "sodium head_inertia").split("> screen");
        assertTrue(shown[1].contains("\"100 ms\""), shown[1]);
        assertTrue(shown[1].contains("head_inertia: \"Head Inertia\" = 75 ms"), shown[1]);
        assertEquals(List.of(75, false), config(dir, "smooth.head_inertia_ms", "camera.enabled"));
    }
}
