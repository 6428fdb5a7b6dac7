// Stand-in for Forge EventBus's IEventBus: registration and posting of events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/**
 * This has no unregister, unlike Forge's IEventBus.
 */
public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods; any other object its instance ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
            Consumer<T> consumer);

    /** Returns true when the event is cancelable and ended cancelled. */
    boolean post(Event event);
}
