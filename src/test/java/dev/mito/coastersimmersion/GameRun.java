package dev.mito.coastersimmersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.boot.Main;

/** Runs the mod on the stand-in host, as the README's start command does, with a typed script. */
final class GameRun {
    private GameRun() {
    }

    /** A fresh game directory for one test. */
    static Path newGameDir() {
        try {
            return Files.createTempDirectory("coasters-immersion-test");
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Plays the script in the game directory and returns everything the game printed, its log included. */
    static String play(Path gameDir, String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush, so everything printed is in the buffer when it is read.
        PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        PrintStream console = System.out;
        // System.out is redirected too, so output printed directly to the console lands in the
        // same buffer; finally restores it even when the run throws.
        System.setOut(out);
        try {
            // The script lines are joined with newlines and fed to the game as its input.
            Main.run(gameDir, new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)), out);
        } catch (Exception error) {
            // The message carries everything printed so far, so a failure shows the game's own
            // output.
            throw new IllegalStateException(bytes.toString(StandardCharsets.UTF_8), error);
        } finally {
            System.setOut(console);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static String play(String... lines) {
        return play(newGameDir(), lines);
    }
}
