package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;

/** Stand-in for Bukkit's ItemStack; the only material used is a filled map, so its meta is a MapMeta. */
public class ItemStack {
    private ItemMeta meta = new MapMeta();

    public ItemStack(Material type) {
    }

    public ItemMeta getItemMeta() {
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }
}
