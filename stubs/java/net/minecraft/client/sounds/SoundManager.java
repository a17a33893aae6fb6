// Stand-in for Minecraft's SoundManager (with its sound engine), playing to no speaker. It keeps the playing
// sound instances, ticks the tickable ones, follows their volume and pitch, and pulls the PCM of streaming sounds
// at the rate a speaker would. There are no sound files here: a one-shot sound is announced and over at once,
// a looping one lasts until it is stopped.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import javax.sound.sampled.AudioFormat;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.valueproviders.ConstantFloat;
import standin.host.Console;

public class SoundManager {
    private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();
    private final Map<SoundInstance, Channel> playing = new LinkedHashMap<>();
    private final Set<ResourceLocation> warned = new HashSet<>();

    /**
     * The definition of a sound event. With no sounds.json here, the known events are the registered ones,
     * each defined as one sound file named after it, as plain and unvaried as a definition can be.
     */
    public WeighedSoundEvents getSoundEvent(ResourceLocation id) {
        if (!BuiltInRegistries.SOUND_EVENT.containsKey(id)) return null;
        WeighedSoundEvents events = new WeighedSoundEvents(id, null);
        events.addSound(new Sound(id, ConstantFloat.of(1.0F), ConstantFloat.of(1.0F), 1, Sound.Type.FILE,
                false, false, 16));
        return events;
    }

    public void play(SoundInstance instance) {
        if (instance.resolve(this) == null || instance.getSound() == null) {
            if (warned.add(instance.getLocation())) Console.println("[sound] unable to play unknown sound " + instance.getLocation());
            return;
        }
        Channel channel = new Channel(instance);
        if (channel.volume == 0.0F && !instance.canStartSilent()) return;
        if (!channel.streaming && !instance.isLooping()) {
            Console.println("[sound] " + channel.describe() + " " + position(instance));
            return;
        }
        stop(instance);
        if (channel.streaming) channel.open(soundBuffers);
        playing.put(instance, channel);
    }

    public void stop(SoundInstance instance) {
        Channel channel = playing.remove(instance);
        if (channel != null) channel.close();
    }

    public boolean isActive(SoundInstance instance) {
        return playing.containsKey(instance);
    }

    /** One client tick. A paused game holds its sounds where they are. */
    public void tick(boolean paused) {
        if (paused) return;
        for (Channel channel : new ArrayList<>(playing.values())) {
            SoundInstance instance = channel.instance;
            if (playing.get(instance) != channel) continue;
            if (instance instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    stop(instance);
                    continue;
                }
            }
            channel.follow();
            if (channel.streaming && !channel.pull(soundBuffers)) stop(instance);
        }
    }

    /** One line per playing sound, in the order they started. */
    public List<String> describePlaying() {
        List<String> lines = new ArrayList<>();
        for (Channel channel : playing.values()) {
            String line = channel.describe() + (channel.instance.isLooping() ? " looping" : " once");
            if (channel.format != null) {
                line += String.format(Locale.ROOT, " stream %.0f Hz %d ch, %.2f s read", channel.format.getSampleRate(),
                        channel.format.getChannels(), channel.secondsRead());
            } else if (channel.streaming) {
                line += " stream opening";
            }
            lines.add(line);
        }
        return lines;
    }

    private static String position(SoundInstance instance) {
        String at = String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", instance.getX(), instance.getY(), instance.getZ());
        return instance.isRelative() ? "at " + at + " from the listener" : "at " + at;
    }

    private static void closeQuietly(AudioStream stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException error) {
            Console.println("[sound] closing a stream failed: " + error.getMessage());
        }
    }

    /** A sound being played: what a speaker's channel would hold. */
    private static final class Channel {
        final SoundInstance instance;
        final boolean streaming;
        float volume;
        float pitch;
        CompletableFuture<AudioStream> pending;
        AudioStream stream;
        AudioFormat format;
        /** PCM pulled from the current stream, and the frames the speaker has played from it by now. */
        long bytes;
        double due;

        Channel(SoundInstance instance) {
            this.instance = instance;
            this.streaming = instance.getSound().shouldStream();
            follow();
        }

        /** Takes the instance's volume and pitch, within the range the sound engine plays. */
        void follow() {
            volume = Mth.clamp(instance.getVolume(), 0.0F, 1.0F);
            pitch = Mth.clamp(instance.getPitch(), 0.5F, 2.0F);
        }

        void open(SoundBufferLibrary soundBuffers) {
            pending = instance.getStream(soundBuffers, instance.getSound(), instance.isLooping());
            stream = null;
            format = null;
            bytes = 0;
            due = 0.0;
        }

        /** Pulls one tick's worth of PCM (more at a higher pitch); false once the sound is over. */
        boolean pull(SoundBufferLibrary soundBuffers) {
            if (stream == null) {
                if (!pending.isDone()) return true;
                try {
                    stream = pending.join();
                } catch (CompletionException error) {
                    Console.println("[sound] " + instance.getLocation() + " has no stream: " + error.getCause());
                    return false;
                }
                if (stream == null) return false;
                format = stream.getFormat();
            }
            int frameSize = format.getFrameSize();
            due += format.getSampleRate() * pitch / 20.0;
            try {
                long wanted = (long) due * frameSize - bytes;
                while (wanted > 0) {
                    int got = stream.read((int) wanted).remaining();
                    if (got == 0) {
                        // The end: a looping sound starts its stream over, unless that stream held nothing.
                        if (!instance.isLooping() || bytes == 0) return false;
                        closeQuietly(stream);
                        open(soundBuffers);
                        return true;
                    }
                    bytes += got;
                    wanted -= got;
                }
            } catch (IOException error) {
                Console.println("[sound] " + instance.getLocation() + " stream failed: " + error.getMessage());
                return false;
            }
            return true;
        }

        double secondsRead() {
            return bytes / (double) format.getFrameSize() / format.getSampleRate();
        }

        void close() {
            if (pending != null) pending.thenAccept(SoundManager::closeQuietly);
        }

        String describe() {
            return String.format(Locale.ROOT, "%s %s volume %.2f pitch %.2f", instance.getLocation(),
                    instance.getSource(), volume, pitch);
        }
    }
}
