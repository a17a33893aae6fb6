// Stand-in for Sable's client sub-level container: the client's copies of the server's sub-levels, kept
// equal to them (same ids, plots and poses) by mirror().
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

public class ClientSubLevelContainer extends SubLevelContainer {
    private final ClientLevel level;
    private final Map<UUID, ClientSubLevel> byId = new LinkedHashMap<>();

    ClientSubLevelContainer(ClientLevel level) {
        this.level = level;
    }

    @Override
    public List<ClientSubLevel> getAllSubLevels() {
        return new ArrayList<>(byId.values());
    }

    /** Makes this container's sub-levels match the server's: adds new ones, copies poses, drops removed ones. */
    public void mirror(ServerSubLevelContainer server) {
        Set<UUID> present = new HashSet<>();
        for (ServerSubLevel source : server.getAllSubLevels()) {
            if (source.isRemoved()) continue;
            present.add(source.getUniqueId());
            ClientSubLevel copy = byId.get(source.getUniqueId());
            if (copy == null) {
                LevelPlot plot = new LevelPlot(source.getPlot().plotPos.x, source.getPlot().plotPos.z);
                copy = new ClientSubLevel(level, source.getUniqueId(), plot);
                byId.put(source.getUniqueId(), copy);
            }
            copy.getPlot().setBounds(source.getPlot().getBounds());
            copy.logicalPose().set(source.logicalPose());
        }
        for (Iterator<ClientSubLevel> it = byId.values().iterator(); it.hasNext(); ) {
            ClientSubLevel copy = it.next();
            if (!present.contains(copy.getUniqueId())) {
                copy.markRemoved();
                it.remove();
            }
        }
    }
}
