// NeoForge's event bus stand-in: calls each listener of a posted event's type.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus {
    private record Listener(Class<?> type, Consumer<Event> handler) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** Adds every @SubscribeEvent method of the object, by the type of its one parameter. */
    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
            listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                try {
                    method.invoke(target, event);
                } catch (IllegalAccessException | InvocationTargetException exception) {
                    throw new IllegalStateException(exception.getCause() == null ? exception : exception.getCause());
                }
            }));
        }
    }

    /** The event type is read from the listener's generic type, as NeoForge does. */
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()), (Consumer<Event>) listener));
    }

    /**
     * Calls listeners in registration order; NeoForge also orders them by EventPriority.
     */
    public <T extends Event> T post(T event) {
        for (Listener listener : listeners) {
            if (listener.type().isInstance(event)) listener.handler().accept(event);
        }
        return event;
    }
}
