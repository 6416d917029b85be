// Stand-in for the Fabric API (not served by any registry): an event keeps its listeners and its invoker calls them in order.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(Class<T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        rebuild();
    }

    public T invoker() {
        return invoker;
    }

    public void register(T listener) {
        listeners.add(listener);
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        T[] array = (T[]) Array.newInstance(type, listeners.size());
        invoker = invokerFactory.apply(listeners.toArray(array));
    }
}
