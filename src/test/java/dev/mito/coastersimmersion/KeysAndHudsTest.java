/*
 * Checks the mod's key bindings and HUD output through scripted runs on a moving cart: telemetry,
 * camera smoothing, diagnostics, jitter recording, hands up, emotes and the options screen, along
 * with the crosshair and the F3 roughness section. Client options come from a TOML written before
 * the run. The helpers cut the output at command markers, so each assertion reads only what was
 * printed from that point on.
 */
package dev.mito.coastersimmersion;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class KeysAndHudsTest {
    /**
     * A straight track followed by one that climbs from height 64 to 70. The final 20 ticks leave
     * the cart moving when the test's own lines begin.
     */
    private static final String[] RIDE = {"track 0 64 10 20 64 10", "track 20 64 10 40 70 10", "cart 2 64 10",
            "ride", "tick 2", "cart velocity 8 0 0", "tick 20"};

    private static Path gameDir(String clientConfig) throws IOException {
        Path dir = GameRun.newGameDir();
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/coasters_immersion-client.toml"), clientConfig);
        return dir;
    }

    /** The lines before, the ride setup on a moving cart, then the lines after. */
    private static String[] ride(String before, String... then) {
        // Joining with newlines and splitting again lets before, and each later line, hold several
        // commands separated by "\n", as the crosshair tests use.
        return (before + "\n" + String.join("\n", RIDE) + "\n" + String.join("\n", then)).split("\n");
    }

    /** The part of the output from the line that starts with {@code from}. */
    private static String after(String out, String from) {
        // Finds the first occurrence only. When from is missing, indexOf gives -1 and substring
        // throws.
        return out.substring(out.indexOf(from));
    }

    private static double rightArmX(String out) {
        // Reads the first right-arm line after the first "> model".
        Matcher m = Pattern.compile("rightArm x +(-?[0-9.]+)").matcher(after(out, "> model"));
        assertTrue(m.find(), out);
        return Double.parseDouble(m.group(1));
    }

    @Test
    void eachKeyDoesItsJobOnAMovingCart() throws IOException {
        Path dir = gameDir("[camera]\nhands_up_mode = 1\n");
        // After F5, the keys are pressed in the order the assertions check: J (telemetry panel),
        // F7 (diagnostics), F8 (recording on), F6 (smoothing off), F8 (recording off), H (hands
        // up), G (cheer), R (wheel) and K (options screen).
        String out = GameRun.play(dir, ride("key F5", "key J", "key F7", "key F8", "tick 12", "hud",
                "key F6", "tick 12", "hud", "key F8", "key H", "tick 20", "model", "key G",
                "hold R", "tick 2", "screen", "release R", "tick 2", "key K", "screen", "quit"));

        // smoothOn starts at the first hud dump, before F6, and smoothOff starts at the message F6
        // prints.
        String smoothOn = after(out, "> hud"), smoothOff = after(out, "[action bar] Camera smoothing off");
        assertTrue(out.contains("[action bar] Telemetry panel shown"), out);
        Matcher speed = Pattern.compile("\"(\\d+) km/h\"").matcher(smoothOn);
        assertTrue(speed.find() && Integer.parseInt(speed.group(1)) > 0, smoothOn);
        // Showing telemetry must be saved to the client TOML. [^\[]* keeps the match inside the
        // [telemetry] section.
        assertTrue(Pattern.compile("\\[telemetry\\][^\\[]*enabled = true")
                .matcher(Files.readString(dir.resolve("config/coasters_immersion-client.toml"))).find());

        // The text "Montate" must not be drawn while riding with smoothing on. The smoothing panel
        // must show its rate text and "activo", and with smoothing off "inactivo" and "0.0
        // grados".
        assertFalse(smoothOn.substring(0, smoothOn.indexOf("> key F6")).contains("Montate"), smoothOn);
        assertTrue(smoothOn.contains("veces por segundo") && smoothOn.contains("\"activo\""), smoothOn);
        assertTrue(smoothOff.contains("\"inactivo\"") && smoothOff.contains("\"0.0 grados\""), smoothOff);

        assertTrue(out.contains("[chat] Jitter recording started") && out.contains("[chat] Jitter recording stopped"));
        // The 1 subtracted is the header row.
        long rows = Files.readAllLines(dir.resolve("logs/coasters-immersion-jitter.csv")).size() - 1;
        assertTrue(rows > 10, "CSV rows: " + rows);
        assertTrue(Files.exists(dir.resolve("logs/coasters-immersion-stalls.txt")));

        assertTrue(rightArmX(out) < -120, out);
        assertTrue(out.contains("[action bar] [Immersion] Pose: cheer"), out);
        assertTrue(out.contains("Screen: EmoteRadialScreen"), out);
        assertTrue(out.contains("Screen: ImmersionOptionsScreen"), out);
    }

    @Test
    void crosshairIsHiddenAndRoughnessShownInF3WhileRiding() {
        String out = GameRun.play(ride("key F3\ntick 2\nhud", "hud", "quit"));
        // Covers the hud dump taken with F3 on before the ride setup begins.
        String before = out.substring(out.indexOf("> hud"), out.indexOf("> track"));
        String riding = after(out, "> tick 20");
        assertTrue(before.contains("crosshair drawn") && !before.contains("Track roughness"), before);
        assertTrue(riding.contains("crosshair skipped"), riding);
        assertTrue(riding.contains("\"Track roughness\"") && riding.contains("\"  Jerk "), riding);
    }

    @Test
    void diagnosticsShownAgainInACurveMeasureTheTurnFromThatFrame() {
        String out = GameRun.play("track 0 64 10 20 64 10", "track 20 64 10 40 64 30", "cart 2 64 10", "ride",
                "cart velocity 12 0 0", "key F7", "tick 12", "key F7", "tick 25", "key F7", "tick 12", "hud", "quit");
        // F7 is pressed three times, so the diagnostics are on, then off, and shown again while
        // the cart is in the curve.
        assertTrue(after(out, "> hud").contains("(156,216) \"0\""), out); // no spike "Por datos de Sable"
    }

    @Test
    void handsUpKeyNeedsARideAndTheCrosshairStaysWithItsOptionOff() throws IOException {
        Path dir = gameDir("[camera]\nhands_up_mode = 1\n[hud]\nhide_crosshair_while_riding = false\n");
        // Here H is pressed before the ride starts, so it must not raise the arms: the right arm
        // stays above -90. The crosshair is still drawn, because its option is off.
        String out = GameRun.play(dir, ride("key F5\nkey H\ntick 2", "hud", "model", "quit"));
        assertTrue(after(out, "> hud").contains("crosshair drawn"), out);
        assertTrue(rightArmX(out) > -90, out);
    }
}
