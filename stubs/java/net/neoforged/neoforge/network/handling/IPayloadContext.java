// Stand-in for NeoForge's IPayloadContext: the receiving side of one payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the player whose client sent the payload; on the client the local player. */
    Player player();

    /** Runs the task on the receiving side's game thread, after the handler has returned. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
