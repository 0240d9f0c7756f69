// Stand-in for Fabric API's Event: listeners in registration order, combined by the invoker.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** The factory gets a snapshot supplier of the listeners and returns the combining invoker. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(new java.util.AbstractList<T>() {
            @Override public T get(int index) { return listeners.get(index); }
            @Override public int size() { return listeners.size(); }
            @Override public java.util.Iterator<T> iterator() { return List.copyOf(listeners).iterator(); }
        });
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
