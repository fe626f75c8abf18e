/*
 * Drives the glazedpay command through console lines, and through 'as' for a player. It checks
 * help and permission messages, rank paging, tab completion, income and order volume output, and
 * the failure messages when the service cannot be reached. Income and volume tests run under their
 * own server id through onServer, so totals from other tests' orders do not mix in. Every config
 * edit is undone in a finally block followed by a reload, because all tests share one server.
 */
package com.telberio.glazedpay.bukkit.command;

import static com.telberio.glazedpay.bukkit.TestServer.await;
import static com.telberio.glazedpay.bukkit.TestServer.edit;
import static com.telberio.glazedpay.bukkit.TestServer.pay;
import static com.telberio.glazedpay.bukkit.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telberio.glazedpay.bukkit.GlazedPayPlugin;
import com.telberio.glazedpay.bukkit.TestServer;
import com.telberio.glazedpay.bukkit.pay.PaywayType;
import com.telberio.glazedpay.bukkit.utils.PlayerRankData;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class CommandsTest {
    private static final String help = "===== GlazedPay =====";

    @Test
    void showsHelpAndErrors() throws Exception {
        assertEquals(help, run("glazedpay").get(0));
        List<String> unknown = run("glazedpay nope");
        // The unknown-argument line comes first, followed by the help.
        assertEquals(List.of("未知的参数 nope", help), unknown.subList(0, 2));
        run("join Alex");
        assertEquals(List.of("[Alex] 你没有权限 glazedpay.command"), run("as Alex glazedpay"));
        Bukkit.getPlayerExact("Alex").addAttachment(GlazedPayPlugin.getInstance(), "glazedpay.command", true);
        // glazedpay.command alone is not enough for rank, which needs its own node.
        assertEquals(List.of("[Alex] 你没有权限 glazedpay.command.rank"), run("as Alex glazedpay rank"));
    }

    @Test
    void ranksInPagesOfTen() throws Exception {
        for (int i = 1; i <= 11; i++) {
            run("join Payer" + i);
            // Amounts run from 999 down to 989. Payers from other tests are in the cache too, so
            // counts are read from it rather than assumed.
            GlazedPayPlugin.getInstance().giveAward(Bukkit.getPlayerExact("Payer" + i), 1000 - i);
        }
        run("glazedpay reload");
        List<PlayerRankData> ranks = GlazedPayPlugin.getInstance().getRmbCache();
        int count = ranks.size();
        // Ceiling division into pages of ten: 11 payers give 2 pages, 20 give 2, 21 give 3.
        int pages = (count + 9) / 10;
        List<String> page = run("glazedpay rank");
        assertEquals("===== 充值排行榜 第 1/" + pages + " 页 (共 " + count + " 人) =====", page.get(0));
        // A full first page has the header, ten entries and one more line.
        assertEquals(12, page.size());
        PlayerRankData last = ranks.get(count - 1);
        // Entries are numbered by overall position, so the last one on the last page is numbered
        // count.
        assertTrue(run("glazedpay rank " + pages).contains(count + ". " + last.getPlayer() + " - " + last.getAmount() + " 元"));
        assertEquals(List.of("第 " + (pages + 1) + " 页不存在"), run("glazedpay rank " + (pages + 1)));
        assertEquals(List.of("页数 x 不是一个整数"), run("glazedpay rank x"));
    }

    @Test
    void completesTheCommand() throws Exception {
        run("join Tabby");
        assertEquals(List.of("[create, rank, reload, income, ordervolume]"), run("tab console glazedpay "));
        assertEquals(List.of("[rank, reload]"), run("tab console glazedpay r"));
        assertEquals(List.of("[Q, W, A]"), run("tab console glazedpay create "));
        assertEquals(List.of("[188]"), run("tab console glazedpay create A "));
        assertEquals(List.of("[Tabby]"), run("tab console glazedpay create A 1 Tab"));
        // A player without glazedpay.command gets no completions.
        assertEquals(List.of("[]"), run("tab Tabby glazedpay "));
    }

    @Test
    void showsIncomeByPeriodAndPayway() throws Exception {
        onServer("income-test", () -> {
            pay("Spender", PaywayType.ALIPAY, 10);
            pay("Spender", PaywayType.TENPAY, 2.5);
            int from = Bukkit.output.size();
            run("glazedpay income");
            // 10 + 2.5 = 12.5 today. The payway with no orders shows 0.
            await(from, "今日: 12.5 (支付宝 10.0, 微信 0, QQ钱包 2.5)");
            await(from, "昨日: 0 (支付宝 0, 微信 0, QQ钱包 0)");
            await(from, "总计: 12.5 (支付宝 10.0, 微信 0, QQ钱包 2.5)");
        });
    }

    @Test
    void showsOrderVolume() throws Exception {
        onServer("volume-test", () -> {
            pay("Spender", PaywayType.WECHAT_JS, 3);
            pay("Spender", PaywayType.WECHAT_JS, 4);
            // This order is never paid, so it does not count. The average is (3 + 4) / 2 = 3.50.
            GlazedPayPlugin.getGlazedPayAPI().createOrder("Spender", PaywayType.WECHAT_JS, 50);
            int from = Bukkit.output.size();
            run("glazedpay ordervolume");
            await(from, "今日: 2 昨日: 0 本月: 2 本年: 2 总计: 2");
            await(from, "平均金额: 3.50 元");
        });
    }

    @Test
    void reportsAnUnreachableService() throws Exception {
        // Nothing answers on port 1, so each request fails and the API returns null.
        edit("server.yml", "localhost:" + TestServer.port, "localhost:1");
        try {
            run("glazedpay reload");
            run("join Broke");
            // As an operator, Broke passes the permission checks and reaches the service call.
            run("op Broke");
            int from = Bukkit.output.size();
            run("glazedpay income");
            run("glazedpay ordervolume");
            run("as Broke glazedpay create A 1");
            await(from, "查询服务器收入失败");
            await(from, "查询服务器订单量失败");
            await(from, "[Broke] 创建订单失败");
        } finally {
            edit("server.yml", "localhost:1", "localhost:" + TestServer.port);
            run("glazedpay reload");
        }
    }

    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps as another server, so that only their orders count. */
    private static void onServer(String server, Steps steps) throws Exception {
        // The new id only takes effect through the reload that follows. The finally block restores
        // survival even when the steps fail.
        edit("server.yml", "server: survival", "server: " + server);
        try {
            run("glazedpay reload");
            steps.run();
        } finally {
            edit("server.yml", "server: " + server, "server: survival");
            run("glazedpay reload");
        }
    }
}
