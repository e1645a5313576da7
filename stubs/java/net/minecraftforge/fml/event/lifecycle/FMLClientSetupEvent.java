/*
 * Stand-in for FML's client setup event: work enqueued here runs on the main thread after the event.
 */
package net.minecraftforge.fml.event.lifecycle;

import java.util.function.Consumer;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final Consumer<Runnable> queue;

    public FMLClientSetupEvent(Consumer<Runnable> queue) {
        this.queue = queue;
    }

    public void enqueueWork(Runnable work) {
        queue.accept(work);
    }
}
