/*
 * Creates a payment order on the service and shows its QR code to the buyer as a map held in their
 * hand. The service call, the QR image and QrCodeCreateEvent run in an async task. The map, the
 * held item, OpenPayEvent and the pay-open message then run in a main-thread task scheduled from
 * inside that async task, so they always come after the order exists. If no order comes back, only
 * pay-create-fail is sent, and neither event fires.
 */
package com.telberio.glazedpay.bukkit.pay;

import com.telberio.glazedpay.bukkit.GlazedPayPlugin;
import com.telberio.glazedpay.bukkit.event.OpenPayEvent;
import com.telberio.glazedpay.bukkit.event.QrCodeCreateEvent;
import com.telberio.glazedpay.bukkit.utils.Message;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

/**
 * 支付管理
 */
public class PayManager {

    /**
     * 发起支付: 创建订单, 并在玩家手中显示支付二维码地图
     * @param player 玩家
     * @param paywayType 支付方式
     * @param money 金额
     */
    public static void initiatePay(Player player, PaywayType paywayType, double money) {
        GlazedPayPlugin plugin = GlazedPayPlugin.getInstance();
        // The service is asked off the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // createOrder returns null for any status other than 200 and for any exception, so a
            // service that cannot be reached ends up in the branch below. The money is sent as
            // Double.toString(money), for example 9.99 becomes "9.99".
            JsonObject order = GlazedPayPlugin.getGlazedPayAPI().createOrder(player.getName(), paywayType, money);
            if (order == null) {
                Message.sendMessage("pay-create-fail", player);
                return;
            }
            String orderId = order.get("orderId").getAsString();
            // The QR content is the service's qrCode string. It is encoded on the async thread,
            // before listeners get a chance to replace the image.
            QrCodeCreateEvent qrCodeCreateEvent = new QrCodeCreateEvent(plugin, player, paywayType, money, createQrCode(order.get("qrCode").getAsString()));
            Bukkit.getPluginManager().callEvent(qrCodeCreateEvent);
            // A listener may have replaced the image.
            BufferedImage qrCode = qrCodeCreateEvent.getQrCode();
            // Map creation, item meta and packets to the player use the server API, so this work
            // is handed back to the main thread.
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Each payment creates a new map view in the player's current world.
                MapView view = Bukkit.createMap(player.getWorld());
                view.addRenderer(new MapRenderer() {
                    @Override
                    public void render(MapView map, MapCanvas canvas, Player target) {
                        // The image is 128 x 128, the whole canvas, so drawing at 0, 0 covers the
                        // map.
                        canvas.drawImage(0, 0, qrCode);
                    }
                });
                ItemStack item = new ItemStack(Material.FILLED_MAP);
                MapMeta meta = (MapMeta) item.getItemMeta();
                meta.setMapView(view);
                item.setItemMeta(meta);
                // Shown on the client only; updateInventory() brings the real item back.
                player.sendEquipmentChange(player, EquipmentSlot.HAND, item);
                // Sends the rendered map to the player right away, so the code is visible without
                // waiting for the regular map updates.
                player.sendMap(view);
                Bukkit.getPluginManager().callEvent(new OpenPayEvent(plugin, player, orderId, paywayType, money));
                Map<String, Object> map = new HashMap<>();
                map.put("%payway%", paywayType.getChineseName());
                // Money goes through Double.toString, so 5 shows as "5.0".
                map.put("%money%", Double.toString(money));
                map.put("%order%", orderId);
                Message.sendMessage("pay-open", map, player);
            });
        });
    }

    /**
     * 生成填满地图(128 x 128)的二维码
     * @param content 二维码内容
     * @return 二维码图片
     */
    private static BufferedImage createQrCode(String content) {
        try {
            // The writer scales the QR modules and its margin to fit a 128 x 128 matrix. A set bit
            // marks a dark module.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 128, 128);
            BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 128; x++) {
                for (int y = 0; y < 128; y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            return image;
        } catch (WriterException e) {
            // A WriterException, for example content too long for a QR code, becomes unchecked.
            // Thrown in the async task, it stops that task before any map is made.
            throw new IllegalArgumentException(e);
        }
    }
}
