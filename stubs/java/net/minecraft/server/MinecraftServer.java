// Stand-in for Minecraft's MinecraftServer (the integrated server): one world, its players and its tick.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;

    public MinecraftServer(Path worldFolder) {
        overworld = new ServerLevel(this, worldFolder);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public void tick() {
        overworld.tick();
    }
}
