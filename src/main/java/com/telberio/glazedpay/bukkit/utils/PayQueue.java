package com.telberio.glazedpay.bukkit.utils;

import com.google.gson.JsonObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 发货队列: 等待玩家上线的订单, 以及最近已发货的订单号。
 * The async ship task reads it while the main thread changes it, so both sets are concurrent.
 */
public class PayQueue {
    private static final PayQueue instance = new PayQueue();

    private final Set<JsonObject> payQueue = ConcurrentHashMap.newKeySet();
    private final Set<String> recentOrder = ConcurrentHashMap.newKeySet();

    /**
     * 获取实例
     * @return 实例
     */
    public static PayQueue getInstance() {
        return instance;
    }

    /**
     * 获取等待发货的订单
     * @return 等待发货的订单
     */
    public Set<JsonObject> getPayQueue() {
        return payQueue;
    }

    /**
     * 加入队列
     * @param orderInfo 订单信息
     */
    public void addQueue(JsonObject orderInfo) {
        payQueue.add(orderInfo);
    }

    /**
     * 移出队列
     * @param orderInfo 订单信息
     */
    public void delQueue(JsonObject orderInfo) {
        payQueue.remove(orderInfo);
    }

    /**
     * 是否为最近已发货的订单
     * @param orderId 订单号
     * @return 是否已发货
     */
    public boolean isRecentOrder(String orderId) {
        return recentOrder.contains(orderId);
    }

    /**
     * 记录已发货的订单
     * @param orderId 订单号
     */
    public void addRecentOrder(String orderId) {
        recentOrder.add(orderId);
    }
}
