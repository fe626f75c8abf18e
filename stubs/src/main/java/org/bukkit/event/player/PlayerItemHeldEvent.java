package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Stand-in for Bukkit's PlayerItemHeldEvent: a player changes the held hotbar slot. */
public class PlayerItemHeldEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;

    /**
     * Both slot numbers are dropped, unlike Bukkit's getPreviousSlot and getNewSlot.
     */
    public PlayerItemHeldEvent(Player player, int previous, int current) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
