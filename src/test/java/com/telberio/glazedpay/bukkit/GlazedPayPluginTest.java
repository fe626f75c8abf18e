/*
 * Tests the enabled plugin end to end on the shared TestServer: its files and command after start,
 * delivery of paid orders to online and offline buyers, cancelling delivery through
 * OrderShipEvent, award rules, message reload and placeholder ranking. Each test reads
 * Bukkit.output from an index taken before it acts, so only lines printed since then count.
 * Delivery happens on the periodic order check, which TestServer sets to one second, so results
 * are polled with await rather than asserted at once. Each test uses its own player names, because
 * all tests share one server and one storage.
 */
package com.telberio.glazedpay.bukkit;

import static com.telberio.glazedpay.bukkit.TestServer.await;
import static com.telberio.glazedpay.bukkit.TestServer.dataFolder;
import static com.telberio.glazedpay.bukkit.TestServer.pay;
import static com.telberio.glazedpay.bukkit.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telberio.glazedpay.bukkit.award.Award;
import com.telberio.glazedpay.bukkit.award.AwardType;
import com.telberio.glazedpay.bukkit.command.Commands;
import com.telberio.glazedpay.bukkit.event.OrderShipEvent;
import com.telberio.glazedpay.bukkit.pay.PaywayType;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class GlazedPayPluginTest {
    private final GlazedPayPlugin plugin = GlazedPayPlugin.getInstance();

    @Test
    void enablesWithItsFilesCommandAndPlaceholders() {
        for (String file : new String[] {"config.yml", "message.yml", "server.yml", "storage.db"}) {
            assertTrue(new File(dataFolder, file).isFile(), file);
        }
        assertTrue(Bukkit.getPluginCommand("glazedpay").getExecutor() instanceof Commands);
        // Rank 9999 is outside any ranking, so the placeholder falls back to 暂无, even with no
        // player.
        assertEquals("暂无", PlaceholderAPI.setPlaceholders(null, "%glazedpay_ranktop_9999_name%"));
    }

    @Test
    void deliversAPaidOrderToItsOnlineBuyer() throws Exception {
        run("join Buyer");
        int from = Bukkit.output.size();
        String orderId = pay("Buyer", PaywayType.ALIPAY, 9.99);
        // The lines are awaited one by one because delivery comes from the next order check, not
        // from pay itself.
        await(from, "> give Buyer diamond 9");
        await(from, "> say Buyer 充值了 9.99 元 (订单号 " + orderId + ")");
        await(from, "> say Buyer 完成了首次充值 9.99 元");
        assertTrue(Files.readString(new File(dataFolder, "log.txt").toPath()).contains("订单号(" + orderId + "): 玩家 Buyer 金额 9.99 发货成功"));
        // After delivery the service no longer lists the order as unshipped, which shows that
        // markShip was accepted.
        assertTrue(GlazedPayPlugin.getGlazedPayAPI().getUnshipOrder().stream().noneMatch(order -> order.get("orderId").getAsString().equals(orderId)));
        // The reload rebuilds the rank cache, and the rebuilt cache must hold Buyer's 9.99.
        run("glazedpay reload");
        assertTrue(plugin.getRmbCache().stream().anyMatch(rank -> rank.getPlayer().equals("Buyer") && rank.getAmount() == 9.99));
    }

    @Test
    void offlineBuyersOrdersWaitUntilTheyJoin() throws Exception {
        int from = Bukkit.output.size();
        // Later has not joined, so the order check finds the paid order with no one online to
        // receive it.
        String orderId = pay("Later", PaywayType.TENPAY, 5);
        // A buyer who left between the two threads: the main thread queues the order.
        JsonObject left = new JsonObject();
        left.addProperty("orderId", "left-1");
        left.addProperty("buyerName", "Later");
        left.addProperty("totalFee", 2);
        // ship runs on the main thread through callSyncMethod, and get() blocks this test until it
        // has finished.
        Bukkit.getScheduler().callSyncMethod(plugin, () -> {
            plugin.ship(new Player("Later"), left);
            return null;
        }).get();
        // Two and a half seconds covers at least two one-second order checks, so any early
        // delivery would have shown up in the output.
        Thread.sleep(2500);
        assertTrue(Bukkit.output.subList(from, Bukkit.output.size()).stream().noneMatch(line -> line.startsWith("> give Later")));
        // The order still counts as unshipped at the service while its buyer is offline.
        assertTrue(GlazedPayPlugin.getGlazedPayAPI().getUnshipOrder().stream().anyMatch(order -> order.get("orderId").getAsString().equals(orderId)));
        run("join Later");
        // On joining, Later receives both the service's order and the queued one, whose totalFee
        // is 2.
        await(from, "> give Later diamond 5");
        await(from, "> give Later diamond 2");
    }

    @Test
    void aCancelledShipEventDeliversNothing() throws Exception {
        CompletableFuture<OrderShipEvent> seen = new CompletableFuture<>();
        Listener listener = new Listener() {
            @EventHandler
            public void onShip(OrderShipEvent event) {
                // Only this test's buyer is cancelled, so deliveries in other tests are left
                // alone.
                if (event.getOrderInfo().get("buyerName").getAsString().equals("Cancelled")) {
                    event.setCancelled(true);
                    seen.complete(event);
                }
            }
        };
        Bukkit.getPluginManager().registerEvents(listener, plugin);
        try {
            run("join Cancelled");
            int from = Bukkit.output.size();
            pay("Cancelled", PaywayType.WECHAT_JS, 8);
            // Waits up to 10 seconds for the cancel. A TimeoutException fails the test.
            seen.get(10, TimeUnit.SECONDS);
            run("quit Cancelled");
            // Lines starting with "> " are dispatched commands; none may appear after a cancelled
            // ship event.
            assertTrue(Bukkit.output.subList(from, Bukkit.output.size()).stream().noneMatch(line -> line.startsWith("> ")));
        } finally {
            // The listener is unregistered so it stays out of later tests.
            HandlerList.unregisterAll(listener);
        }
    }

    @Test
    void awardsFollowTheirRules() throws Exception {
        run("join Awarded");
        Player player = Bukkit.getPlayerExact("Awarded");
        assertEquals(List.of("> give Awarded gold_ingot 6", "> say Awarded 完成了首次充值 6.0 元"), awards(player, 6));
        // 6 + 100 crosses the accumulated 50; 100 is at least the overflow's 100.
        assertEquals(List.of("> give Awarded emerald 10", "> say Awarded 累计充值已达 50 元"), awards(player, 100));
        // A second 100 no longer crosses 50, so only the overflow award runs.
        assertEquals(List.of("> give Awarded emerald 10"), awards(player, 100));

        // The node and the type do not change isAvailable. A window of -1 and -1 is open at any
        // time, so only the permission decides.
        Award vip = new Award("vip", AwardType.INSTANT, "glazedpay.vip", 1, List.of(), -1, -1);
        assertFalse(vip.isAvailable(player));
        player.addAttachment(plugin, "glazedpay.vip", true);
        assertTrue(vip.isAvailable(player));
        long now = System.currentTimeMillis();
        // A window that ended 10 seconds ago fails, while one spanning now passes.
        assertFalse(new Award("past", AwardType.OVERFLOW, null, 1, List.of(), now - 20000, now - 10000).isAvailable(player));
        assertTrue(new Award("now", AwardType.OVERFLOW, null, 1, List.of(), now - 10000, now + 10000).isAvailable(player));
    }

    private List<String> awards(Player player, double money) {
        int from = Bukkit.output.size();
        // giveAward is called directly, without an order, and the commands it printed are
        // returned.
        plugin.giveAward(player, money);
        return List.copyOf(Bukkit.output.subList(from, Bukkit.output.size()));
    }

    @Test
    void reloadRereadsTheMessages() throws Exception {
        // The file on disk is edited and restored in finally, so other tests still see the
        // original message.
        TestServer.edit("message.yml", "插件已重载", "已重新读取");
        try {
            assertEquals(List.of("已重新读取"), run("glazedpay reload"));
        } finally {
            TestServer.edit("message.yml", "已重新读取", "插件已重载");
        }
    }

    @Test
    void placeholdersShowTheRanking() throws Exception {
        run("join Top");
        run("join Nobody");
        // 100000 is far above any other test's total, so Top is rank 1.
        plugin.giveAward(Bukkit.getPlayerExact("Top"), 100000);
        run("glazedpay reload");
        // The expected line is rank, own total, then the top entry's name and amount, which are
        // both Top's.
        assertEquals(List.of("1 100000.0 Top 100000.0"), run("papi Top %glazedpay_rank% %glazedpay_me% %glazedpay_ranktop_1_name% %glazedpay_ranktop_1_amount%"));
        // A player with no payments shows 未上榜 and 0. Ranks 0 and 9999 are out of range and fall
        // back to 暂无 and 0.
        assertEquals(List.of("未上榜 0 暂无 0"), run("papi Nobody %glazedpay_rank% %glazedpay_me% %glazedpay_ranktop_0_name% %glazedpay_ranktop_9999_amount%"));
    }
}
