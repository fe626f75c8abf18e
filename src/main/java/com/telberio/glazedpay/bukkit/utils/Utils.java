package com.telberio.glazedpay.bukkit.utils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class Utils {

    /**
     * 替换变量并转换颜色代码
     * @param string 文本
     * @param replace 变量及其值
     * @return 替换后的文本
     */
    public static String parse(String string, Map<String, Object> replace) {
        for (Map.Entry<String, Object> entry : replace.entrySet()) {
            string = string.replace(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // Bukkit's colour codes: &a becomes §a.
        return string.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    /**
     * 替换变量, %player% 为玩家名
     * @param string 文本
     * @param replace 变量及其值
     * @param player 玩家
     * @return 替换后的文本
     */
    public static String parse(String string, Map<String, Object> replace, Player player) {
        // The map goes first, so a %player% that it gives (a rank entry, a target) is kept.
        return parse(string, replace).replace("%player%", player.getName());
    }

    /**
     * 替换每一行的变量, %player% 为玩家名
     * @param list 文本
     * @param replace 变量及其值
     * @param player 玩家
     * @return 替换后的文本
     */
    public static List<String> parse(List<String> list, Map<String, Object> replace, Player player) {
        return list.stream().map(string -> parse(string, replace, player)).collect(Collectors.toList());
    }
}
