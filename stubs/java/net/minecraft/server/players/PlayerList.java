// Stand-in for Minecraft's PlayerList: the players on the server; joining and leaving post NeoForge's events.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /**
     * Only adds the player and posts the event; Minecraft's also sends login packets and loads
     * saved data.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.stopRiding();
        player.serverLevel().removeEntity(player);
        players.remove(player);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getName().getString().equalsIgnoreCase(name)) return player;
        }
        return null;
    }
}
