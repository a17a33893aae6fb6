// Stand-in for Minecraft's WeighedSoundEvents: the sounds a sound event may play, one picked by weight each time.
// The id and subtitle are not kept: nothing here reads them back (the stand-in shows no subtitles).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final List<Sound> sounds = new ArrayList<>();

    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
    }

    public void addSound(Sound sound) {
        sounds.add(sound);
    }

    /** One of the sounds, each as likely as its weight; null when there is none. */
    public Sound getSound(RandomSource random) {
        int total = 0;
        for (Sound sound : sounds) total += sound.getWeight();
        if (total <= 0) return null;
        int pick = random.nextInt(total);
        for (Sound sound : sounds) {
            pick -= sound.getWeight();
            if (pick < 0) return sound;
        }
        return null;
    }
}
