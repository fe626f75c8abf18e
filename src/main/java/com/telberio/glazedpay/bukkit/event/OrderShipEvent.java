/*
 * Cancellable Bukkit event carrying the JSON details of an order being shipped. Listeners may
 * replace the order data through setOrderInfo or flag the event cancelled, and because both are
 * plain fields on the one event object, each listener sees the changes made by earlier ones.
 */
package com.telberio.glazedpay.bukkit.event;

import com.telberio.glazedpay.bukkit.GlazedPayPlugin;
import com.google.gson.JsonObject;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * 订单发货事件类
 */
public class OrderShipEvent  extends GlazedPayEvent implements Cancellable {
    /**
     * Static per-class handler list that Bukkit reaches through getHandlerList; getHandlers must
     * return the same object.
     */
    private static final HandlerList handlerList=new HandlerList();

    private JsonObject orderInfo;
    /**
     * Defaults to false, and a later setCancelled(false) undoes an earlier listener's cancel.
     */
    private boolean cancelled;

    public OrderShipEvent(GlazedPayPlugin plugin,JsonObject orderInfo) {
        super(plugin);
        this.orderInfo = orderInfo;
    }

    /**
     * 获取订单信息
     * @return 订单信息
     */
    public JsonObject getOrderInfo() {
        return orderInfo;
    }

    /**
     * 设置订单信息
     * @param orderInfo 订单信息
     */
    public void setOrderInfo(JsonObject orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled=cancelled;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }
}
