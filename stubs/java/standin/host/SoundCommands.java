// Part of the stand-in host: the command that lists what the client's sound manager is playing.
package standin.host;

import java.util.List;
import net.minecraft.client.Minecraft;

public final class SoundCommands {
    private SoundCommands() {
    }

    public static void register() {
        Host.command("sounds", "sounds", args -> {
            if (!args.isEmpty()) throw new IllegalArgumentException("usage: sounds");
            List<String> lines = Minecraft.getInstance().getSoundManager().describePlaying();
            if (lines.isEmpty()) Console.println("no sounds playing");
            for (String line : lines) Console.println(line);
        });
    }
}
