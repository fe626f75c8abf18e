package com.telberio.glazedpay.bukkit.award;

import com.telberio.glazedpay.bukkit.utils.Utils;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * 充值奖励
 */
public class Award {
    private final String permission;
    private final double money;
    private final List<String> commands;
    private final long start;
    private final long end;

    /**
     * The node and the type only tell AwardManager where to keep the award.
     */
    public Award(String node, AwardType type, String permission, double money, List<String> commands, long start, long end) {
        this.permission = permission;
        this.money = money;
        this.commands = commands;
        this.start = start;
        this.end = end;
    }

    /**
     * 获取奖励金额
     * @return 奖励金额
     */
    public double getMoney() {
        return money;
    }

    /**
     * 玩家是否可以获得该奖励
     * @param player 玩家
     * @return 有权限(若设置), 且在活动时间内(若设置)
     */
    public boolean isAvailable(Player player) {
        if (permission != null && !permission.isEmpty() && !player.hasPermission(permission)) {
            return false;
        }
        long now = System.currentTimeMillis();
        // -1 means no time window, as AwardManager sets it.
        return start == -1 || end == -1 || (now >= start && now <= end);
    }

    /**
     * 以控制台身份执行奖励命令
     * @param player 玩家
     * @param money 充值金额
     */
    public void executeCommands(Player player, double money) {
        for (String cmd : Utils.parse(commands, Map.<String, Object>of("%money%", Double.toString(money)), player)) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
        }
    }
}
