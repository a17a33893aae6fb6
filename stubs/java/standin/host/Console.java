// Part of the stand-in host: where the game prints what the player would see or hear.
package standin.host;

import java.io.PrintStream;

public final class Console {
    private static PrintStream out = System.out;

    private Console() {
    }

    public static void use(PrintStream stream) {
        out = stream;
    }

    public static void println(String line) {
        out.println(line);
        out.flush();
    }
}
