// Part of the stand-in host: the context a payload handler gets. Work it enqueues runs on the receiving
// side right after the handler returns (the game runs on one thread).
package standin.net;

import java.util.ArrayDeque;
import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

final class PayloadContext implements IPayloadContext {
    private final Player player;
    private final String description;
    private final ArrayDeque<Runnable> work = new ArrayDeque<>();
    private boolean handled;

    PayloadContext(Player player, String description) {
        this.player = player;
        this.description = description;
    }

    @Override
    public Player player() {
        return player;
    }

    @Override
    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Runnable run = () -> {
            try {
                task.run();
                done.complete(null);
            } catch (RuntimeException | Error failure) {
                Connections.reportFailure(description, failure);
                done.completeExceptionally(failure);
            }
        };
        if (handled) {
            run.run();
        } else {
            work.add(run);
        }
        return done;
    }

    /** Runs the enqueued work, including work enqueued while it runs. */
    void runEnqueuedWork() {
        while (!work.isEmpty()) {
            work.poll().run();
        }
        handled = true;
    }
}
