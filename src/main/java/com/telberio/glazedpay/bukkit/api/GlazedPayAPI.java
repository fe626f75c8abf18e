package com.telberio.glazedpay.bukkit.api;

import com.telberio.glazedpay.bukkit.GlazedPayPlugin;
import com.telberio.glazedpay.bukkit.pay.PaywayType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 聚合支付服务 API。
 * Each request is a POST of form fields to api-url/path, with the server id and the api key of
 * server.yml; the service answers in JSON.
 */
public class GlazedPayAPI {
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    private final String server;
    private final String apiUrl;
    private final String apiKey;

    public GlazedPayAPI(String server, String apiUrl, String apiKey) {
        this.server = server;
        this.apiUrl = apiUrl;
        this.apiKey = apiKey;
    }

    /**
     * 创建订单
     * @param buyerName 玩家名
     * @param paywayType 支付方式
     * @param money 金额
     * @return 订单信息(orderId 订单号, qrCode 二维码内容), 失败时为 null
     */
    public JsonObject createOrder(String buyerName, PaywayType paywayType, double money) {
        return requestObject("order/create", "buyerName", buyerName, "payway", paywayType.name().toLowerCase(), "money", Double.toString(money));
    }

    /**
     * 获取已支付但未发货的订单
     * @return 订单信息(orderId, buyerName, totalFee), 失败时为空
     */
    public List<JsonObject> getUnshipOrder() {
        List<JsonObject> orders = new ArrayList<>();
        JsonElement array = request("order/unship");
        if (array != null) {
            array.getAsJsonArray().forEach(order -> orders.add(order.getAsJsonObject()));
        }
        return orders;
    }

    /**
     * 标记订单为已发货
     * @param orderId 订单号
     * @return 是否由本次标记为已发货
     */
    public boolean markShip(String orderId) {
        // The service refuses an unknown or already delivered order, so an order is delivered once.
        return request("order/ship", "orderId", orderId) != null;
    }

    /**
     * 获取服务器收入
     * @return 今日、昨日、本月、本年及总收入, 失败时为 null
     */
    public JsonObject getServerIncome() {
        return requestObject("income");
    }

    /**
     * 获取服务器订单量
     * @return 今日、昨日、本月、本年及总订单量与平均金额, 失败时为 null
     */
    public JsonObject getOrderVolume() {
        return requestObject("ordervolume");
    }

    private JsonObject requestObject(String path, String... fields) {
        JsonElement answer = request(path, fields);
        return answer == null ? null : answer.getAsJsonObject();
    }

    /**
     * 请求支付服务
     * @param path 路径
     * @param fields 表单字段, 名与值交替
     * @return 服务的回答, 失败时为 null
     */
    private JsonElement request(String path, String... fields) {
        StringBuilder form = new StringBuilder("server=" + encode(server) + "&key=" + encode(apiKey));
        for (int i = 0; i < fields.length; i += 2) {
            form.append('&').append(fields[i]).append('=').append(encode(fields[i + 1]));
        }
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(apiUrl + "/" + path)).timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() == 200) {
                return JsonParser.parseString(response.body());
            }
            GlazedPayPlugin.getInstance().getLogger().warning("支付服务请求失败: " + path + " " + response.statusCode() + " " + response.body());
        } catch (Exception e) {
            GlazedPayPlugin.getInstance().getLogger().warning("支付服务请求失败: " + path + " " + e);
        }
        return null;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
