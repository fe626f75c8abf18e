package org.bukkit.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for Bukkit's MapView: a numbered map and its renderers. */
public class MapView {
    private static final AtomicInteger lastId = new AtomicInteger();
    private final int id = lastId.incrementAndGet();
    /**
     * Empty at first; Bukkit's new maps already hold a default world renderer.
     */
    private final List<MapRenderer> renderers = new CopyOnWriteArrayList<>();

    public int getId() {
        return id;
    }

    public void addRenderer(MapRenderer renderer) {
        renderers.add(renderer);
    }

    public List<MapRenderer> getRenderers() {
        return renderers;
    }
}
