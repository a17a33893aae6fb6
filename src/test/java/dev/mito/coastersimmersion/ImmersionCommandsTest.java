/*
 * Runs the /immersion commands through scripted games: track analysis and its F3 report, the music
 * library with playback and markers, and MusicMarkers called directly. Music tests build Ogg files
 * with an external ffmpeg and are skipped, not failed, when it cannot produce them. A marker set
 * with /immersion music start plays its track when a rider passes it.
 */
package dev.mito.coastersimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import dev.mito.coastersimmersion.content.music.MusicMarkers;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImmersionCommandsTest {
    @Test
    void analyzeReportsRoughSpotsAndClearHidesThem() {
        // A flat 10-block track is followed by a 6-block drop over 6 blocks. A radius of 4 is
        // rejected, because the argument has a minimum of 8. The F3 report is checked both before
        // and after clear.
        String out = GameRun.play("track 0 70 5 10 70 5", "track 10 70 5 16 64 5", "tick 1",
                "say /immersion analyze", "say /immersion analyze 4", "key F3", "hud",
                "say /immersion clear", "tick 1", "hud", "quit");
        assertTrue(out.contains("Found 1 rough spots on 2 runs (19 blocks checked)"), out); // one run a piece
        assertTrue(out.contains("Double must not be less than 8.0, found 4.0"), out);
        int cleared = out.lastIndexOf("> hud");
        assertTrue(out.substring(0, cleared).contains("SEVERE"), out);
        assertFalse(out.substring(cleared).contains("Track roughness"), out);
    }

    @Test
    void theLibraryRegistersVorbisAndOpusAndConvertsOtherOggs() throws Exception {
        Path game = gameWithMusic();
        // c.ogg carries FLAC audio, which the library must convert into c-vorbis.ogg.
        assumeTrue(ffmpeg(game.resolve("coasters_immersion/music/c.ogg"), "-c:a", "flac"));
        String out = GameRun.play(game, "suggest /immersion music play ", "say /immersion music list",
                "say /immersion music play a", "tick 2", "sounds", "say /immersion music play b", "tick 2", "sounds",
                "say /immersion music play a @3", "tick 10", "sounds", "tick 15", "sounds", "say /immersion music play nope",
                "quit");
        assertTrue(out.contains("suggestions: a, b, c"), out);
        // 7 is the length of "Music: ". The list's order is not fixed, so it is sorted before the
        // comparison.
        String list = out.substring(out.indexOf("Music: ") + 7).lines().findFirst().orElseThrow();
        assertEquals(List.of("a", "b", "c"), Stream.of(list.split(", ")).sorted().toList(), out);
        assertTrue(Files.exists(game.resolve("coasters_immersion/music/c-vorbis.ogg")), out);
        // a.ogg plays as mono at 44100 Hz and b.ogg, the Opus file, as stereo at 48000 Hz.
        assertTrue(out.contains("RECORDS volume 0.80 pitch 1.00 once stream 44100 Hz 1 ch"), out);
        assertTrue(out.contains("RECORDS volume 0.80 pitch 1.00 once stream 48000 Hz 2 ch"), out);
        // Four seconds of music started three seconds in are over after a second.
        assertTrue(out.matches(
                "(?s).*music/\\w{16}\\.3 RECORDS[^\n]*0\\.50 s read\n> tick 15\n> sounds\nno sounds playing.*"), out);
        assertTrue(out.contains("No music called \"nope\"."), out);
    }

    @Test
    void markCommandsKeepMarkersJson() throws Exception {
        Path game = gameWithMusic();
        // Starting a plays a 0:00 mark at the player's first position. Marks are placed at x 20
        // (1:05) and x 40 (0:42), and unmark removes the x 40 one, so the listing shows two marks.
        // Clearmarks leaves markers.json as an empty array.
        String out = GameRun.play(game, "say /immersion music start a", "tp 20 64 0", "say /immersion music mark 1:05",
                "tp 40 64 0", "say /immersion music mark 42", "say /immersion music unmark",
                "say /immersion music marks", "say /immersion music clearmarks", "quit");
        assertTrue(out.contains("Music mark 1:05 placed at 20, 64, 0."), out);
        assertTrue(out.contains("Music mark 0:42 placed at 40, 64, 0."), out);
        assertTrue(out.contains("2 music marks:\n[chat]   0:00  0 64 0  (arranque)\n[chat]   1:05  20 64 0"), out);
        assertEquals("[]", Files.readString(game.resolve("coasters_immersion/markers.json")));
    }

    @Test
    void ridingPastAStartMarkerPlaysItsTrack() throws Exception {
        // The start marker stands at x 10. The cart at x 2 waits two ticks without music, then
        // runs for 25 ticks at speed 10, past the marker.
        String out = GameRun.play(gameWithMusic(), "track 0 64 5 40 64 5", "tp 10 64 5", "say /immersion music start b",
                "cart 2 64 5", "ride", "tick 2", "sounds", "cart velocity 10 0 0", "tick 25", "sounds", "quit");
        int moved = out.lastIndexOf("> sounds");
        assertFalse(out.substring(0, moved).contains("RECORDS"), out);
        assertTrue(out.substring(moved).contains("RECORDS volume 0.80 pitch 1.00 once stream 48000 Hz 2 ch"), out);
    }

    @Test
    void markerRules(@TempDir Path game) throws IOException {
        // parse takes plain seconds or m:ss with a fraction, so 1:22.5 gives 82.5, and it returns
        // -1 for text it cannot read.
        assertEquals(82, MusicMarkers.parse("82"));
        assertEquals(82.5, MusicMarkers.parse("1:22.5"));
        assertEquals(-1, MusicMarkers.parse("1m"));
        MusicMarkers.init(game);
        MusicMarkers.add(new Vec3(0, 0, 0), 30, "x");
        MusicMarkers.add(new Vec3(10, 0, 0), 0, "id");
        // x 5 is five blocks from each mark, and removeNear returns false there. Both marks are
        // still in the file below.
        assertFalse(MusicMarkers.removeNear(new Vec3(5, 0, 0)));
        // Kept in order of their second; only a mark at the start keeps its track.
        assertEquals("[{\"x\":10.0,\"y\":0.0,\"z\":0.0,\"seconds\":0.0,\"track\":\"id\"},"
                + "{\"x\":0.0,\"y\":0.0,\"z\":0.0,\"seconds\":30.0}]",
                Files.readString(game.resolve("coasters_immersion/markers.json")));
    }

    /** A game directory with a.ogg (Vorbis, mono) and b.ogg (Opus, stereo), four seconds each. */
    private static Path gameWithMusic() throws Exception {
        Path game = GameRun.newGameDir();
        Path music = Files.createDirectories(game.resolve("coasters_immersion/music"));
        // assumeTrue skips the test when ffmpeg is missing or fails, instead of failing it.
        assumeTrue(ffmpeg(music.resolve("a.ogg"), "-c:a", "libvorbis"), "ffmpeg is needed");
        assumeTrue(ffmpeg(music.resolve("b.ogg"), "-ac", "2", "-c:a", "libopus"), "ffmpeg is needed");
        return game;
    }

    private static boolean ffmpeg(Path file, String... codec) throws InterruptedException {
        // Builds four seconds of a 440 Hz sine from the lavfi source. The codec arguments come
        // next, then the output path, and -y lets an existing file be overwritten.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=4"));
        command.addAll(List.of(codec));
        command.add(file.toString());
        try {
            // Success means exit code 0. An IOException from start, such as no ffmpeg executable
            // on the path, gives false.
            return new ProcessBuilder(command).inheritIO().start().waitFor() == 0;
        } catch (IOException missing) {
            return false;
        }
    }
}
