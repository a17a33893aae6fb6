// Stand-in for FML's FMLClientSetupEvent: posted on the mod bus after common setup, client side only.
package net.neoforged.fml.event.lifecycle;

import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final Consumer<Runnable> workQueue;

    /** @param workQueue receives the work that listeners enqueue; the loader runs it after the post. */
    public FMLClientSetupEvent(Consumer<Runnable> workQueue) {
        this.workQueue = workQueue;
    }

    /** Runs the work on the main thread once every listener has seen the event. */
    public void enqueueWork(Runnable work) {
        workQueue.accept(work);
    }
}
