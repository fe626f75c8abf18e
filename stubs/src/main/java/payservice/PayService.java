package payservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the aggregated payment service that GlazedPay sells through, which is a billing
 * service that can't be had here. Orders live in memory. A new order is unpaid, and its QR code
 * holds this service's own pay URL for it: only a request to that URL marks it paid. Every other
 * request is a POST of form fields with the asking server's id and the api key; a wrong key is
 * refused. Start it with a port and the key: PayService 8848 glazedpay-key
 */
public class PayService {
    private static final Gson gson = new Gson();
    private static final String[] periods = {"day", "yesterday", "month", "year", "total"};
    private static final String[] payways = {"alipay", "wechat_js", "tenpay"};
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final String key;

    private static class Order {
        String id = UUID.randomUUID().toString().replace("-", "");
        String server;
        String buyerName;
        String payway;
        BigDecimal money;
        LocalDate paidOn;
        boolean shipped;
    }

    public PayService(int port, String key) throws IOException {
        this.key = key;
        // Without an executor of its own, the server answers one request at a time.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new PayService(Integer.parseInt(args[0]), args[1]);
        System.out.println("Stand-in payment service on http://localhost:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[pair.length - 1], StandardCharsets.UTF_8));
        }
        int status = 200;
        Object answer;
        if (path.startsWith("/pay/")) {
            Order order = orders.get(path.substring(5));
            if (order != null && order.paidOn == null) {
                order.paidOn = LocalDate.now();
            }
            answer = order == null ? null : "paid";
        } else if (!key.equals(form.get("key"))) {
            status = 403;
            answer = "wrong key";
        } else {
            answer = answer(path, form, exchange.getRequestHeaders().getFirst("Host"));
        }
        if (answer == null) {
            status = 404;
            answer = "unknown";
        }
        byte[] body = (answer instanceof String text ? text : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to a request with the right key, or null for an unknown request or order. */
    private Object answer(String path, Map<String, String> form, String host) {
        String server = form.get("server");
        List<Order> paid = orders.values().stream().filter(order -> order.server.equals(server) && order.paidOn != null).toList();
        switch (path) {
            case "/order/create": {
                Order order = new Order();
                order.server = server;
                order.buyerName = form.get("buyerName");
                order.payway = form.get("payway");
                order.money = new BigDecimal(form.get("money"));
                orders.put(order.id, order);
                return Map.of("orderId", order.id, "qrCode", "http://" + host + "/pay/" + order.id);
            }
            case "/order/unship":
                return paid.stream().filter(order -> !order.shipped)
                        .map(order -> Map.of("orderId", order.id, "buyerName", order.buyerName, "totalFee", order.money, "payway", order.payway)).toList();
            case "/order/ship": {
                // An order is marked delivered once.
                Order order = orders.get(form.get("orderId"));
                if (order == null || !paid.contains(order) || order.shipped) {
                    return null;
                }
                order.shipped = true;
                return Map.of("orderId", order.id);
            }
            case "/income":
            case "/ordervolume": {
                Map<String, Object> income = new HashMap<>();
                Map<String, Object> volume = new HashMap<>();
                for (String period : periods) {
                    List<Order> inPeriod = paid.stream().filter(order -> within(period, order.paidOn)).toList();
                    Map<String, BigDecimal> sums = new HashMap<>();
                    sums.put("totalIncome", sum(inPeriod, null));
                    for (String payway : payways) {
                        sums.put(payway, sum(inPeriod, payway));
                    }
                    income.put(period + "ServerIncome", sums);
                    volume.put(period + "ServerOrderCount", inPeriod.size());
                }
                volume.put("averageAmount", paid.isEmpty() ? BigDecimal.ZERO : sum(paid, null).divide(BigDecimal.valueOf(paid.size()), 2, RoundingMode.HALF_UP));
                return path.equals("/income") ? income : volume;
            }
            default:
                return null;
        }
    }

    private static BigDecimal sum(List<Order> orders, String payway) {
        return orders.stream().filter(order -> payway == null || order.payway.equals(payway)).map(order -> order.money).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static boolean within(String period, LocalDate date) {
        LocalDate today = LocalDate.now();
        return switch (period) {
            case "day" -> date.equals(today);
            case "yesterday" -> date.equals(today.minusDays(1));
            case "month" -> date.withDayOfMonth(1).equals(today.withDayOfMonth(1));
            case "year" -> date.getYear() == today.getYear();
            default -> true;
        };
    }
}
