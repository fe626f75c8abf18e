/*
 * Asynchronous Bukkit event raised when a payment QR code is created for a player, with the
 * payment channel and amount. The image is the only part that can change: listeners can swap it
 * through setQrCode, and each later listener and getQrCode see the most recently set image.
 */
package com.telberio.glazedpay.bukkit.event;

import com.telberio.glazedpay.bukkit.GlazedPayPlugin;
import com.telberio.glazedpay.bukkit.pay.PaywayType;

import java.awt.image.BufferedImage;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * 创建二维码事件类
 */
public class QrCodeCreateEvent extends GlazedPayEvent {
    private static final HandlerList handlerList=new HandlerList();

    private final Player player;
    private final PaywayType paywayType;
    private final Double money;
    /**
     * Not final, unlike the other fields, so that setQrCode can replace it.
     */
    private BufferedImage qrCode;

    public QrCodeCreateEvent(GlazedPayPlugin plugin, Player player, PaywayType paywayType, Double money, BufferedImage qrCode) {
        // With true, Bukkit rejects firing this event from the main server thread, so its
        // listeners run off that thread as well.
        super(plugin,true); // 二维码创建事件是异步的
        this.player = player;
        this.paywayType = paywayType;
        this.money = money;
        this.qrCode = qrCode;
    }

    /**
     * 获取玩家
     * @return 玩家
     */
    public Player getPlayer() {
        return player;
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

    /**
     * 获取二维码
     * @return 二维码
     */
    public BufferedImage getQrCode() {
        return qrCode;
    }

    /**
     * 设置二维码
     * @param qrCode 二维码
     */
    public void setQrCode(BufferedImage qrCode) {
        this.qrCode = qrCode;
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
