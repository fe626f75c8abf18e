package com.telberio.glazedpay.bukkit.utils;

/**
 * 玩家充值排名数据
 */
public class PlayerRankData implements Comparable<PlayerRankData> {
    private final String player;
    private final double amount;

    public PlayerRankData(String player, double amount) {
        this.player = player;
        this.amount = amount;
    }

    /**
     * 获取玩家名
     * @return 玩家名
     */
    public String getPlayer() {
        return player;
    }

    /**
     * 获取充值金额
     * @return 充值金额
     */
    public double getAmount() {
        return amount;
    }

    /**
     * Highest amount first, so rank 1 is the top payer.
     */
    @Override
    public int compareTo(PlayerRankData other) {
        return Double.compare(other.amount, amount);
    }
}
