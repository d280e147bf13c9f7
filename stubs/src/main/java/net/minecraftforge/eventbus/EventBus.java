// Stand-in for Forge 47's EventBus: a plain in-process event bus behind IEventBus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final Pattern CAST_TARGET = Pattern.compile("cannot be cast to class ([^\\s(]+)");

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private long order;
    private volatile Listener[] sorted = new Listener[0];

    public EventBus(String name) {
        this.name = name;
    }

    public EventBus() {
        this("bus");
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
                // A @SubscribeEvent method that is static when an instance is registered, or an
                // instance method when a Class is registered, is skipped silently here. Forge's
                // bus throws instead and says to make the method static or register the class, or
                // the reverse.
                if (annotation == null || Modifier.isStatic(method.getModifiers()) != statics) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take one Event argument");
                }
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                add(params[0].asSubclass(Event.class), annotation.priority(), annotation.receiveCanceled(), event -> invoke(method, receiver, event));
            }
            if (statics) {
                break;
            }
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, eventTypeOf(consumer), consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(eventType, priority, receiveCanceled, event -> consumer.accept(eventType.cast(event)));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : sorted) {
            if (!listener.type.isInstance(event)) {
                continue;
            }
            if (event.isCanceled() && !listener.receiveCanceled) {
                continue;
            }
            listener.handler.accept(event);
        }
        return event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }

    private synchronized void add(Class<? extends Event> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> handler) {
        listeners.add(new Listener(type, priority, receiveCanceled, order++, handler));
        List<Listener> copy = new ArrayList<>(listeners);
        copy.sort(Comparator.comparing((Listener l) -> l.priority).thenComparingLong(l -> l.order));
        sorted = copy.toArray(new Listener[0]);
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finds the event type a lambda or method reference takes. Its erased accept(Object) casts the
     * argument to that type first, so handing it an object of no event type fails at once with a
     * ClassCastException that names the type, before any of the listener's own code runs.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T extends Event> Class<T> eventTypeOf(Consumer<T> consumer) {
        // Forge reads the event type from the listener's generic signature without running it.
        // Here the listener is called once with a TypeProbe, and the type comes from the text of
        // the JDK's ClassCastException message. A listener whose accept does no cast therefore
        // runs its own code on the probe and is then registered for every event.
        try {
            ((Consumer) consumer).accept(new TypeProbe());
        } catch (ClassCastException e) {
            Matcher matcher = e.getMessage() == null ? null : CAST_TARGET.matcher(e.getMessage());
            if (matcher != null && matcher.find()) {
                try {
                    Class<?> type = Class.forName(matcher.group(1), false, consumer.getClass().getClassLoader());
                    if (Event.class.isAssignableFrom(type)) {
                        return (Class<T>) type;
                    }
                } catch (ClassNotFoundException ignored) {
                    // falls through to the error below
                }
            }
            throw new IllegalArgumentException("Cannot tell the event type of listener " + consumer, e);
        }
        // The listener accepted any object: it listens to every event.
        return (Class<T>) Event.class;
    }

    private static final class TypeProbe {
    }

    private record Listener(Class<? extends Event> type, EventPriority priority, boolean receiveCanceled, long order, Consumer<Event> handler) {
    }
}
