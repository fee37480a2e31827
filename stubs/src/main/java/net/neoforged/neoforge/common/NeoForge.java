// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.NeoForge: the game event bus, a real net.neoforged:bus
// bus. The host starts a fresh one at each server start (restart()), so a second start in one JVM, as in the tests,
// does not keep the handlers of the first.
package net.neoforged.neoforge.common;

import java.util.function.Consumer;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = new GameBus();

    private NeoForge() {
    }

    /** Stand-in only: drops every listener by starting a new bus. */
    public static void restart() {
        ((GameBus) EVENT_BUS).bus = BusBuilder.builder().build();
    }

    private static final class GameBus implements IEventBus {
        /**
         * Built without startShutdown(), so this bus posts at once and start() has no effect,
         * while NeoForge's own game bus starts shut down until start() is called.
         */
        private IEventBus bus = BusBuilder.builder().build();

        @Override
        public void register(Object target) {
            bus.register(target);
        }

        @Override
        public <T extends Event> void addListener(Consumer<T> consumer) {
            bus.addListener(consumer);
        }

        @Override
        public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
            bus.addListener(eventType, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
            bus.addListener(priority, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> consumer) {
            bus.addListener(priority, eventType, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
            bus.addListener(priority, receiveCanceled, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
            bus.addListener(priority, receiveCanceled, eventType, consumer);
        }

        @Override
        public <T extends Event> void addListener(boolean receiveCanceled, Consumer<T> consumer) {
            bus.addListener(receiveCanceled, consumer);
        }

        @Override
        public <T extends Event> void addListener(boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
            bus.addListener(receiveCanceled, eventType, consumer);
        }

        @Override
        public void unregister(Object target) {
            bus.unregister(target);
        }

        @Override
        public <T extends Event> T post(T event) {
            return bus.post(event);
        }

        @Override
        public <T extends Event> T post(EventPriority phase, T event) {
            return bus.post(phase, event);
        }

        @Override
        public void start() {
            bus.start();
        }
    }
}
