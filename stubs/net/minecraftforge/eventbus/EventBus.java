// Stand-in for Forge EventBus's EventBus: priority-ordered listener dispatch with cancellation.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Unlike Forge's bus, this one has no unregister and no generic listeners, so a listener, once
 * added, stays for the bus's whole life.
 */
public class EventBus implements IEventBus {
    /** type == null: a lambda listener whose event type is learnt from failed casts at dispatch. */
    private static final class Listener {
        final boolean receiveCanceled;
        final Class<?> type;
        final Consumer<Event> consumer;
        final Set<Class<?>> mismatched = ConcurrentHashMap.newKeySet();

        Listener(boolean receiveCanceled, Class<?> type, Consumer<Event> consumer) {
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.consumer = consumer;
        }
    }

    private final Map<EventPriority, List<Listener>> listeners = new EnumMap<>(EventPriority.class);
    private final Set<Object> registered = ConcurrentHashMap.newKeySet();

    public EventBus() {
        for (EventPriority priority : EventPriority.values()) {
            listeners.put(priority, new CopyOnWriteArrayList<>());
        }
    }

    @Override
    public synchronized void register(Object target) {
        if (registered.contains(target)) {
            return;
        }
        boolean isClass = target instanceof Class<?>;
        Class<?> owner = isClass ? (Class<?>) target : target.getClass();
        List<Method> methods = new ArrayList<>();
        for (Method m : owner.getMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == isClass) {
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + m
                            + " must take exactly one argument that is an Event subtype");
                }
                methods.add(m);
            }
        }
        // getMethods order is unspecified; sort so the order within a priority is reproducible.
        methods.sort(Comparator.comparing(Method::getName).thenComparing(m -> m.getParameterTypes()[0].getName()));
        registered.add(target);
        Object receiver = isClass ? null : target;
        for (Method m : methods) {
            m.setAccessible(true);
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            add(sub.priority(), new Listener(sub.receiveCanceled(), m.getParameterTypes()[0],
                    event -> invoke(m, receiver, event)));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        // Forge works out a lambda's event type when the lambda is added, and throws if it cannot.
        // Here a lambda is stored untyped, and its type is learnt from failed casts during post.
        add(priority, new Listener(false, declaredType(consumer), (Consumer<Event>) consumer));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
            Consumer<T> consumer) {
        add(priority, new Listener(receiveCancelled, eventType, event -> consumer.accept(eventType.cast(event))));
    }

    @Override
    public boolean post(Event event) {
        // Forge hands a listener's exception to the bus's exception handler and then rethrows it;
        // here the exception goes straight out of post.
        Class<?> eventClass = event.getClass();
        for (EventPriority priority : EventPriority.values()) {
            for (Listener l : listeners.get(priority)) {
                if (event.isCanceled() && !l.receiveCanceled) {
                    continue;
                }
                if (l.type != null) {
                    if (l.type.isInstance(event)) {
                        l.consumer.accept(event);
                    }
                } else if (!l.mismatched.contains(eventClass)) {
                    dispatchUntyped(l, event);
                }
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    /**
     * The cast to a lambda's parameter type happens in its hidden class, which stack traces omit,
     * so a ClassCastException whose top frame is this method means "not this listener's event".
     */
    private static void dispatchUntyped(Listener l, Event event) {
        try {
            l.consumer.accept(event);
        } catch (ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            if (trace.length > 0 && EventBus.class.getName().equals(trace[0].getClassName())
                    && "dispatchUntyped".equals(trace[0].getMethodName())) {
                l.mismatched.add(event.getClass());
                return;
            }
            throw e;
        }
    }

    /** Ordinary (non-hidden) consumer classes declare their event type on accept; lambdas give null. */
    private static Class<?> declaredType(Consumer<?> consumer) {
        Class<?> c = consumer.getClass();
        if (c.isHidden()) {
            return null;
        }
        for (Method m : c.getMethods()) {
            if (m.getName().equals("accept") && m.getParameterCount() == 1 && !m.isBridge()
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                return m.getParameterTypes()[0];
            }
        }
        return null;
    }

    private void add(EventPriority priority, Listener listener) {
        listeners.get(priority).add(listener);
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call listener " + method, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException("Listener " + method + " failed", cause);
        }
    }
}
