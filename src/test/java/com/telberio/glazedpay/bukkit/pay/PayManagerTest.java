package com.telberio.glazedpay.bukkit.pay;

import static com.telberio.glazedpay.bukkit.TestServer.await;
import static com.telberio.glazedpay.bukkit.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telberio.glazedpay.bukkit.GlazedPayPlugin;
import com.telberio.glazedpay.bukkit.TestServer;
import com.telberio.glazedpay.bukkit.event.OpenPayEvent;
import com.telberio.glazedpay.bukkit.event.QrCodeCreateEvent;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class PayManagerTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts with unfinished
     * futures.
     */
    private final CompletableFuture<QrCodeCreateEvent> qrCodeCreated = new CompletableFuture<>();
    private final CompletableFuture<OpenPayEvent> opened = new CompletableFuture<>();

    @Test
    void createsAnOrderAndShowsItsQrCode() throws Exception {
        Listener listener = new Listener() {
            @EventHandler
            public void onQrCode(QrCodeCreateEvent event) {
                // complete keeps the first event only; a later one is ignored.
                qrCodeCreated.complete(event);
            }

            @EventHandler
            public void onOpen(OpenPayEvent event) {
                opened.complete(event);
            }
        };
        BufferedImage map = create(listener, "as Payer glazedpay create W 3");
        // Reads the 128 x 128 pixels, with a row stride of 128, and decodes them as a QR code
        // whose text should be the pay link.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(128, 128, map.getRGB(0, 0, 128, 128, null, 0, 128))))).getText();
        // Fails with a TimeoutException if no OpenPayEvent arrives within 10 seconds.
        OpenPayEvent open = opened.get(10, TimeUnit.SECONDS);
        assertEquals("http://localhost:" + TestServer.port + "/pay/" + open.getOrder(), url);
        // W with amount 3 must reach both events as WECHAT_JS and 3.0.
        assertEquals(List.of(PaywayType.WECHAT_JS, 3.0, PaywayType.WECHAT_JS, 3.0),
                List.of(open.getPaywayType(), open.getMoney(), qrCodeCreated.get().getPaywayType(), qrCodeCreated.get().getMoney()));
        await(0, "[Payer] 请使用微信扫描手中地图上的二维码支付 3.0 元 (订单号 " + open.getOrder() + ")");
    }

    @Test
    void aListenerMayReplaceTheQrCode() throws Exception {
        BufferedImage red = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        // Fills all pixels with one colour, so the centre pixel stands for the whole image.
        red.getGraphics().fillRect(0, 0, 128, 128);
        Listener listener = new Listener() {
            @EventHandler
            public void onQrCode(QrCodeCreateEvent event) {
                event.setQrCode(red);
            }
        };
        // Run from the console with Payer as the target; the centre pixel must match the
        // listener's image.
        assertEquals(red.getRGB(64, 64), create(listener, "glazedpay create A 1 Payer").getRGB(64, 64));
    }

    @Test
    void changingTheHeldSlotClosesTheMap() throws Exception {
        create(new Listener() {
        }, "as Payer glazedpay create Q 2");
        assertEquals(List.of("Payer's client shows the real item in hand again"), run("held Payer 2"));
    }

    @Test
    void refusesBadCreateCommands() throws Exception {
        run("join Asker");
        Bukkit.getPlayerExact("Asker").addAttachment(GlazedPayPlugin.getInstance(), "glazedpay.command", true);
        assertEquals(List.of("[Asker] 你没有权限 glazedpay.command.create"), run("as Asker glazedpay create A 1"));
        Bukkit.getPlayerExact("Asker").addAttachment(GlazedPayPlugin.getInstance(), "glazedpay.command.create", true);
        // Naming a target needs its own permission, even when the target is the sender.
        assertEquals(List.of("[Asker] 你没有权限 glazedpay.command.create.target"), run("as Asker glazedpay create A 1 Asker"));
        // The console has every permission, so these lines reach the argument checks.
        assertEquals(List.of("用法: /glazedpay create <W|Q|A> <金额> [玩家]"), run("glazedpay create A"));
        assertEquals(List.of("未知的支付方式 X, 可用: W 微信, Q QQ钱包, A 支付宝"), run("glazedpay create X 1"));
        assertEquals(List.of("金额 1元 不是一个数字"), run("glazedpay create A 1元"));
        assertEquals(List.of("控制台创建订单时必须指定玩家"), run("glazedpay create A 1"));
        assertEquals(List.of("玩家 Nobody 不在线"), run("glazedpay create A 1 Nobody"));
    }

    /** Runs the create command with the listener and gives the map that the player got. */
    private static BufferedImage create(Listener listener, String line) throws Exception {
        run("join Payer");
        run("op Payer");
        Bukkit.getPluginManager().registerEvents(listener, GlazedPayPlugin.getInstance());
        try {
            // Output before this point is skipped, so a PNG path from an earlier command is not
            // taken.
            int from = Bukkit.output.size();
            run(line);
            String path = await(from, ".png");
            // The rest of that main-thread task, OpenPayEvent included, runs before this one.
            Bukkit.getScheduler().callSyncMethod(GlazedPayPlugin.getInstance(), () -> null).get();
            return ImageIO.read(new File(path));
        } finally {
            // Handler lists are static, so without this the listener would keep receiving events
            // in later tests.
            HandlerList.unregisterAll(listener);
        }
    }
}
