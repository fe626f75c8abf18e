package com.telberio.glazedpay.bukkit.listener;

import com.telberio.glazedpay.bukkit.GlazedPayPlugin;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemHeldEvent;

/**
 * 玩家监听器
 */
public class PlayerListener implements Listener {

    public PlayerListener(GlazedPayPlugin plugin) {
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * 玩家切换手持物品时关闭支付地图
     * @param event 事件
     */
    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        // The map is shown on the client only, so refreshing the inventory takes it away.
        event.getPlayer().updateInventory();
    }
}
