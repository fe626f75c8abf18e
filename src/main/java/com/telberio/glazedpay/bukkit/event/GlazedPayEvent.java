/*
 * Base for the plugin's Bukkit events, carrying the plugin instance that raised them.
 */
package com.telberio.glazedpay.bukkit.event;

import com.telberio.glazedpay.bukkit.GlazedPayPlugin;

import org.bukkit.event.Event;

/**
 * 事件类
 */
public abstract class GlazedPayEvent extends Event {
    private final GlazedPayPlugin plugin;

    public GlazedPayEvent(GlazedPayPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Passing true makes the event asynchronous, and Bukkit refuses to fire such events from the
     * main server thread.
     */
    public GlazedPayEvent(GlazedPayPlugin plugin,boolean isAsync) {
        super(isAsync);
        this.plugin = plugin;
    }

    /**
     * 获取插件实例
     * @return 插件实例
     */
    public GlazedPayPlugin getPlugin() {
        return plugin;
    }
}
