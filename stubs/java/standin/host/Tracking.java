// Part of the stand-in host: which players see an entity. Every player of a level sees everything in it.
package standin.host;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class Tracking {
    private Tracking() {
    }

    public static List<ServerPlayer> playersTracking(Entity entity) {
        List<ServerPlayer> viewers = new ArrayList<>();
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer player : level.players()) {
                if (player != entity) viewers.add(player);
            }
        }
        return viewers;
    }
}
