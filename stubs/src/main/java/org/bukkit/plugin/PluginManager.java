package org.bukkit.plugin;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/** Stand-in for Bukkit's PluginManager: event handlers by their @EventHandler methods. */
public class PluginManager {

    public void registerEvents(Listener listener, Plugin plugin) {
        try {
            // Only public methods are scanned, so a private @EventHandler is skipped here, though
            // Bukkit also scans declared methods.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class)) {
                    method.setAccessible(true);
                    HandlerList handlers = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
                    handlers.register(listener, event -> {
                        try {
                            method.invoke(listener, event);
                        } catch (ReflectiveOperationException e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Like Bukkit, refuses an asynchronous event on the main thread and a synchronous one off it. */
    public void callEvent(Event event) {
        if (event.isAsynchronous() == Bukkit.isPrimaryThread()) {
            throw new IllegalStateException(event.getClass().getSimpleName() + " may only be triggered "
                    + (event.isAsynchronous() ? "asynchronously." : "synchronously."));
        }
        event.getHandlers().call(event);
    }
}
