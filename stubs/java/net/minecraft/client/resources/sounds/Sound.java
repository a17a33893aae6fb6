// Stand-in for Minecraft's Sound: one entry of a sound event's definition (a file, its volume, pitch, weight
// and whether it streams). Nothing here is mixed by distance or preloaded, so those settings are not kept.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    private final ResourceLocation location;
    private final SampledFloat volume;
    private final SampledFloat pitch;
    private final int weight;
    private final boolean stream;

    public Sound(ResourceLocation location, SampledFloat volume, SampledFloat pitch, int weight, Type type,
            boolean stream, boolean preload, int attenuationDistance) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
        this.weight = weight;
        this.stream = stream;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /** The file in the resources: sounds/<path>.ogg. */
    public ResourceLocation getPath() {
        return location.withPath("sounds/" + location.getPath() + ".ogg");
    }

    public SampledFloat getVolume() {
        return volume;
    }

    public SampledFloat getPitch() {
        return pitch;
    }

    public int getWeight() {
        return weight;
    }

    public boolean shouldStream() {
        return stream;
    }

    public enum Type {
        FILE,
        SOUND_EVENT
    }
}
