/*
 * Bukkit event describing a payment window shown to a player: who pays, the order number, the
 * payment channel and the amount. All fields are fixed at construction and the event cannot be
 * cancelled, so listeners can only observe it.
 */
package com.telberio.glazedpay.bukkit.event;

import com.telberio.glazedpay.bukkit.GlazedPayPlugin;
import com.telberio.glazedpay.bukkit.pay.PaywayType;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * 对玩家显示支付窗口事件类
 */
public class OpenPayEvent extends GlazedPayEvent {
    /**
     * One handler list is shared by every instance; Bukkit finds it through the static
     * getHandlerList, and getHandlers must return the same object.
     */
    private static final HandlerList handlerList=new HandlerList();

    private final Player player;
    private final String order;
    private final PaywayType paywayType;
    private final Double money;

    public OpenPayEvent(GlazedPayPlugin plugin, Player player, String order, PaywayType paywayType, Double money) {
        super(plugin);
        this.player = player;
        this.order = order;
        this.paywayType = paywayType;
        this.money = money;
    }

    /**
     * 获取玩家
     * @return 玩家
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * 获取订单号
     * @return 订单号
     */
    public String getOrder() {
        return order;
    }

    /**
     * 获取支付方式
     * @return 支付方式
     */
    public PaywayType getPaywayType() {
        return paywayType;
    }

    /**
     * 获取金额
     * @return 金额
     */
    public Double getMoney() {
        return money;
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
