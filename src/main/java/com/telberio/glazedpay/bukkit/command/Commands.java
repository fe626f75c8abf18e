/*
 * Handles the plugin's main command and its tab completion. onCommand checks the base permission,
 * then routes the first argument to create, rank, reload, income or ordervolume, each of which
 * checks its own sub-permission and replies through Message keys filled from placeholder maps. A
 * missing or unknown sub-command ends in the help message. income and ordervolume query the API on
 * an asynchronous task and reply from there; rank pages the cached ranking ten rows at a time;
 * create resolves payway, amount and target player before starting a payment.
 */
package com.telberio.glazedpay.bukkit.command;

import com.telberio.glazedpay.bukkit.GlazedPayPlugin;
import com.telberio.glazedpay.bukkit.pay.PayManager;
import com.telberio.glazedpay.bukkit.pay.PaywayType;
import com.telberio.glazedpay.bukkit.utils.Message;
import com.telberio.glazedpay.bukkit.utils.PlayerRankData;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public class Commands implements TabExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The base permission gates every sub-command and the help menu alike; each sub-command
        // then checks a more specific node of its own.
        if (!sender.hasPermission("glazedpay.command")) {
            Map<String, Object> map = new HashMap<>();
            map.put("%perm%", "glazedpay.command");
            Message.sendMessage("command-not-permission", map, sender);
            return true;
        }

        if (args.length > 0) {
            // 解析命令
            switch (args[0].toLowerCase()) {
                case "create": {
                    createOrder(sender, command, label, args);
                    return true;
                }
                case "rank": {
                    rank(sender, command, label, args);
                    return true;
                }
                case "reload": {
                    reload(sender, command, label, args);
                    return true;
                }
                case "income": {
                    income(sender, command, label, args);
                    return true;
                }
                case "ordervolume": {
                    orderVolume(sender, command, label, args);
                    return true;
                }
                default: {
                    Map<String, Object> map = new HashMap<>();
                    map.put("%param%", args[0]);
                    Message.sendMessage("command-not-param", map, sender);
                    // break instead of return, so after the unknown-parameter message the help
                    // menu below is sent as well.
                    break;
                }
            }
        }

        // 发送帮助菜单
        Message.sendMessage("command-help", sender);
        // Reached with no arguments or an unknown one; returning true in every path keeps Bukkit
        // from printing the usage text itself.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Senders without the base permission get no suggestions at all, through the empty list at
        // the end.
        if (sender.hasPermission("glazedpay.command")) {
            if (args.length == 1) {
                // 主命令补全
                return Stream.of("create", "rank", "reload", "income", "ordervolume").filter(e -> e.toLowerCase().startsWith(args[0])).collect(Collectors.toList());
            } else if (args.length == 2) {
                if (args[0].equalsIgnoreCase("create")) {
                    // The same letters createOrder accepts for the payway; this list is not
                    // filtered by what has been typed.
                    return Arrays.asList("Q", "W", "A");
                }
            } else if (args.length == 3) {
                if (args[0].equalsIgnoreCase("create")) {
                    // A single fixed amount suggestion, offered only while it still starts with
                    // the typed third argument.
                    return Stream.of("188").filter(e -> e.toLowerCase().startsWith(args[2]))
                            .collect(Collectors.toList());
                }
            } else if (args.length == 4) {
                if (args[0].equalsIgnoreCase("create")) {
                    if (sender.hasPermission("glazedpay.command.create")) {
                        // Returning null lets Bukkit fall back to its default completion of online
                        // player names for the target argument.
                        return null;
                    }
                }
            }
        }

        // Every other position or sub-command gets an empty, non-null list, so no suggestions
        // appear.
        return new ArrayList<>(0);
    }

    public void createOrder(CommandSender sender, Command command, String label, String[] args) {
        // 权限检测
        if (!sender.hasPermission("glazedpay.command.create")) {
            Map<String, Object> map = new HashMap<>();
            map.put("%perm%", "glazedpay.command.create");
            Message.sendMessage("command-not-permission", map, sender);
            return;
        }

        // 参数数量足够
        if (args.length < 3) {
            Message.sendMessage("command-create-not-param", sender);
            return;
        }

        // 参数检测
        PaywayType paywayType;
        // The payway letter is matched case-insensitively: W, Q and A map to the three payway
        // types, and anything else is echoed back as invalid.
        switch (args[1].toLowerCase()) {
            case "w" -> paywayType = PaywayType.WECHAT_JS;
            case "q" -> paywayType = PaywayType.TENPAY;
            case "a" -> paywayType = PaywayType.ALIPAY;
            default -> {
                Map<String, Object> map = new HashMap<>();
                map.put("%payway%", args[1]);
                Message.sendMessage("command-create-not-payway", map, sender);
                return;
            }
        }

        double money;
        try {
            // Only the number format is checked here; text such as "abc" is reported back exactly
            // as typed.
            money = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            Map<String, Object> map = new HashMap<>();
            map.put("%money%", args[2]);
            Message.sendMessage("command-create-not-money", map, sender);
            return;
        }

        // By default the order is for the sender when it is a player; the console has to name a
        // target in the fourth argument.
        Player player = null;
        if (sender instanceof Player) {
            player = (Player) sender;
        }
        if (args.length > 3) {
            // Naming any target, even the sender's own name, needs the extra target permission.
            if (!sender.hasPermission("glazedpay.command.create.target")) {
                Map<String, Object> map = new HashMap<>();
                map.put("%perm%", "glazedpay.command.create.target");
                Message.sendMessage("command-not-permission", map, sender);
                return;
            }
            // Matches the exact name of an online player only; an offline or misspelled name is
            // reported.
            player = Bukkit.getPlayerExact(args[3]);
            if (player == null) {
                Map<String, Object> map = new HashMap<>();
                map.put("%player%", args[3]);
                Message.sendMessage("command-create-not-player", map, sender);
                return;
            }
        }

        // Only reached with no target argument and a non-player sender, such as the console.
        if (player == null) {
            Message.sendMessage("command-create-not-console", sender);
            return;
        }

        // 创建订单
        PayManager.initiatePay(player, paywayType, money);
    }

    private void rank(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("glazedpay.command.rank")) {
            Map<String, Object> map = new HashMap<>();
            map.put("%perm%", "glazedpay.command.rank");
            Message.sendMessage("command-not-permission", map, sender);
            return;
        }

        if (args.length > 1) {
            try {
                // The ranking comes from the plugin's cached list; nothing is fetched here, so it
                // is only as fresh as that cache.
                List<PlayerRankData> ranks = GlazedPayPlugin.getInstance().getRmbCache();
                int dataQuantity = ranks.size();
                int page = Integer.parseInt(args[1]);
                int maxPage;
                // Ceiling division by the page size of ten: 25 entries give 2 + 1 = 3 pages, 20
                // give exactly 2, and 0 give 0, which the next check raises to 1 so an empty
                // ranking still shows page 1.
                if (dataQuantity % 10 != 0) {
                    maxPage = dataQuantity / 10 + 1;
                } else {
                    maxPage = dataQuantity / 10;
                }
                if (maxPage == 0) {
                    maxPage = 1;
                }
                // Pages outside 1..maxPage get the not-page message; text that is not an integer
                // is caught further down as an error-page.
                if (page > 0 && page <= maxPage) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("%page%", Integer.toString(page));
                    map.put("%maxpage%", Integer.toString(maxPage));
                    map.put("%data%", Integer.toString(dataQuantity));
                    Message.sendMessage("command-rank-top-head", map, sender);
                    if (dataQuantity == 0) {
                        Message.sendMessage("command-rank-top-null", map, sender);
                    } else {
                        // Page p covers indices (p-1)*10 to p*10-1. With 25 entries, page 3 loops
                        // over 20..29: rows 21 to 25 are printed, and indices 25..29 throw and are
                        // ignored, so the last page is simply shorter.
                        for (int i = page * 10 - 10; i < page * 10; i++) {
                            try {
                                PlayerRankData rank = ranks.get(i);
                                Map<String, Object> rankMap = new HashMap<>();
                                // The displayed position is one-based, so index 0 shows as rank 1.
                                rankMap.put("%i%", Integer.toString(i + 1));
                                rankMap.put("%player%", rank.getPlayer());
                                rankMap.put("%amount%", Double.toString(rank.getAmount()));
                                Message.sendMessage("command-rank-top-body", rankMap, sender);
                            } catch (IndexOutOfBoundsException ignored) {}
                        }
                    }
                    Message.sendMessage("command-rank-top-foot", map, sender);
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("%page%", args[1]);
                    Message.sendMessage("command-rank-not-page", map, sender);
                }
            } catch (NumberFormatException e) {
                Map<String, Object> map = new HashMap<>();
                map.put("%page%", args[1]);
                Message.sendMessage("command-rank-error-page", map, sender);
            }
        } else {
            // With no page argument it calls itself with page "1"; only the second array element
            // is read, so the first is just a placeholder.
            rank(sender, command, label, new String[]{"rank", "1"});
        }

    }

    public void reload(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("glazedpay.command.reload")) {
            Map<String, Object> map = new HashMap<>();
            map.put("%perm%", "glazedpay.command.reload");
            Message.sendMessage("command-not-permission", map, sender);
            return;
        }

        // The plugin reloads first and the confirmation is sent afterwards, so it only appears
        // once reloadPlugin has returned.
        GlazedPayPlugin.getInstance().reloadPlugin(sender);
        Message.sendMessage("command-reload", sender);
    }

    private void income(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("glazedpay.command.income")) {
            Map<String, Object> map = new HashMap<>();
            map.put("%perm%", "glazedpay.command.income");
            Message.sendMessage("command-not-permission", map, sender);
            return;
        }

        // The start message goes out before the asynchronous request, so the sender sees feedback
        // while the API call runs off the main server thread.
        Message.sendMessage("command-income-start", sender);
        Bukkit.getScheduler().runTaskAsynchronously(GlazedPayPlugin.getInstance(), () -> {
            JsonObject serverIncome = GlazedPayPlugin.getGlazedPayAPI().getServerIncome();
            // A null result counts as a failed request; otherwise all five period objects are
            // expected to be present.
            if (serverIncome != null) {
                JsonObject dayServerIncome = serverIncome.get("dayServerIncome").getAsJsonObject();
                JsonObject yesterdayServerIncome = serverIncome.get("yesterdayServerIncome").getAsJsonObject();
                JsonObject monthServerIncome = serverIncome.get("monthServerIncome").getAsJsonObject();
                JsonObject yearServerIncome = serverIncome.get("yearServerIncome").getAsJsonObject();
                JsonObject totalServerIncome = serverIncome.get("totalServerIncome").getAsJsonObject();
                Map<String, Object> map = new HashMap<>();
                map.putAll(getIncome("day", dayServerIncome));
                map.putAll(getIncome("yesterday", yesterdayServerIncome));
                map.putAll(getIncome("month", monthServerIncome));
                map.putAll(getIncome("year", yearServerIncome));
                map.putAll(getIncome("total", totalServerIncome));
                Message.sendMessage("command-income", map, sender);
            } else {
                Message.sendMessage("command-income-fail", sender);
            }
        });
    }

    /**
     * Turns one period object into four placeholders named after the key, e.g. "day" gives %day%,
     * %day_alipay%, %day_wechat% and %day_tenpay%; the wechat figure is read from the "wechat_js"
     * field.
     */
    private Map<String, Object> getIncome(String key, JsonObject jsonObject) {
        String alipay = jsonObject.get("alipay").getAsString();
        String wechat = jsonObject.get("wechat_js").getAsString();
        String tenpay = jsonObject.get("tenpay").getAsString();
        String totalIncome = jsonObject.get("totalIncome").getAsString();
        Map<String, Object> map = new HashMap<>();
        map.put("%" + key + "%", totalIncome);
        map.put("%" + key + "_alipay%", alipay);
        map.put("%" + key + "_wechat%", wechat);
        map.put("%" + key + "_tenpay%", tenpay);
        return map;
    }

    private void orderVolume(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("glazedpay.command.ordervolume")) {
            Map<String, Object> map = new HashMap<>();
            map.put("%perm%", "glazedpay.command.ordervolume");
            Message.sendMessage("command-not-permission", map, sender);
            return;
        }

        Message.sendMessage("command-ordervolume-start", sender);
        Bukkit.getScheduler().runTaskAsynchronously(GlazedPayPlugin.getInstance(), () -> {
            JsonObject orderVolume = GlazedPayPlugin.getGlazedPayAPI().getOrderVolume();
            if (orderVolume != null) {
                // The counts are read as ints while the average amount stays a string, and all six
                // values are expected to be present.
                int dayServerOrderCount = orderVolume.get("dayServerOrderCount").getAsInt();
                int yesterdayServerOrderCount = orderVolume.get("yesterdayServerOrderCount").getAsInt();
                int monthServerOrderCount = orderVolume.get("monthServerOrderCount").getAsInt();
                int yearServerOrderCount = orderVolume.get("yearServerOrderCount").getAsInt();
                int totalServerOrderCount = orderVolume.get("totalServerOrderCount").getAsInt();
                String averageAmount = orderVolume.get("averageAmount").getAsString();
                Map<String, Object> map = new HashMap<>();
                // Unlike the other placeholder maps, these values go in as Integer objects rather
                // than strings; the map is typed to accept either.
                map.put("%day%", dayServerOrderCount);
                map.put("%yesterday%", yesterdayServerOrderCount);
                map.put("%month%", monthServerOrderCount);
                map.put("%year%", yearServerOrderCount);
                map.put("%total%", totalServerOrderCount);
                map.put("%average%", averageAmount);
                Message.sendMessage("command-ordervolume", map, sender);
            } else {
                Message.sendMessage("command-ordervolume-fail", sender);
            }
        });
    }
}
