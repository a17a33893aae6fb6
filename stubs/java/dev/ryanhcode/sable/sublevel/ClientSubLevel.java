// Stand-in for Sable's ClientSubLevel: the client's copy of a server sub-level (same id and plot), whose
// pose follows the server's every tick.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

public class ClientSubLevel extends SubLevel {
    private final ClientLevel level;

    public ClientSubLevel(ClientLevel level, UUID uniqueId, LevelPlot plot) {
        super(uniqueId, plot);
        this.level = level;
    }

    @Override
    public ClientLevel getLevel() {
        return level;
    }
}
