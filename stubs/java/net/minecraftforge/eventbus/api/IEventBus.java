/*
 * Stand-in for Forge's mod event bus: hands listeners and events on to NeoForge's event bus.
 */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;

public class IEventBus {
    private final net.neoforged.bus.api.IEventBus bus = BusBuilder.builder().build();

    public <T extends Event> void addListener(Consumer<T> listener) {
        bus.addListener(listener);
    }

    public <T extends Event> T post(T event) {
        return bus.post(event);
    }
}
