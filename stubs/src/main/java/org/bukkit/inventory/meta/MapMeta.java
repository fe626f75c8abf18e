package org.bukkit.inventory.meta;

import org.bukkit.map.MapView;

/** Stand-in for Bukkit's MapMeta: the map view that a filled map shows. */
public class MapMeta implements ItemMeta {
    private MapView view;

    public void setMapView(MapView view) {
        this.view = view;
    }
}
