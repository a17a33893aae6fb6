// Stand-in for Minecraft's ClientLevel: the client's copy of the world, fed by the integrated server.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof AbstractClientPlayer player) players.add(player);
        }
        return players;
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(
                new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }

    /** One client tick: the client's block entity tickers run; entities move as the server says. */
    public void tick() {
        tickBlockEntities();
    }
}
