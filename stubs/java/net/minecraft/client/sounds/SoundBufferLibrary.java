// Stand-in for Minecraft's SoundBufferLibrary: where sound files are opened from the resources. The stand-in
// carries no sound files (nor a decoder for Minecraft's own), so a file asked for is always missing.
package net.minecraft.client.sounds;

import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> getStream(ResourceLocation path, boolean looping) {
        return CompletableFuture.failedFuture(new FileNotFoundException("no sound file " + path));
    }
}
