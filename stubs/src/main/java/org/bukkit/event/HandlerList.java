package org.bukkit.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Stand-in for Bukkit's HandlerList: the handlers of one event class, in order of registration. */
public class HandlerList {
    private static final List<HandlerList> allLists = new CopyOnWriteArrayList<>();
    private final List<Map.Entry<Listener, Consumer<Event>>> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() {
        allLists.add(this);
    }

    public void register(Listener listener, Consumer<Event> handler) {
        handlers.add(Map.entry(listener, handler));
    }

    public void call(Event event) {
        // Registration order only; Bukkit orders by EventPriority and honours ignoreCancelled.
        handlers.forEach(handler -> handler.getValue().accept(event));
    }

    public static void unregisterAll(Listener listener) {
        allLists.forEach(list -> list.handlers.removeIf(handler -> handler.getKey() == listener));
    }
}
