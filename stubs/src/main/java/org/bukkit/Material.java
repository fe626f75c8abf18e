package org.bukkit;

/** Stand-in for Bukkit's Material: only the materials that the plugin uses. */
public enum Material {
    FILLED_MAP
}
