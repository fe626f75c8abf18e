package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

/** Stand-in for PlaceholderAPI's PlaceholderExpansion: fills %identifier_params% placeholders. */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public String getName() {
        return getIdentifier();
    }

    public String getRequiredPlugin() {
        return null;
    }

    public boolean persist() {
        return false;
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /**
     * This stub ignores getRequiredPlugin, while PlaceholderAPI refuses an expansion whose
     * required plugin is absent.
     */
    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
