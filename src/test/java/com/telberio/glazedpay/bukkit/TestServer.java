package com.telberio.glazedpay.bukkit;

import static org.junit.jupiter.api.Assertions.fail;

import com.telberio.glazedpay.bukkit.pay.PaywayType;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Bukkit;

import payservice.PayService;

/**
 * The stand-in server with GlazedPay enabled in target/run, as the README's start command runs it,
 * and the stand-in payment service on a free port; started once for all tests of the JVM.
 */
public final class TestServer {
    public static final File dataFolder = new File("target/run/plugins/GlazedPay");
    public static final int port;

    static {
        try (Stream<Path> old = Files.exists(Path.of("target/run")) ? Files.walk(Path.of("target/run")) : Stream.empty()) {
            old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            Bukkit.start(new File("target/run"));
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            new PayService(port, "glazedpay-key");
            // The plugin wrote its files; point them at this service, check orders every second.
            edit("server.yml", "localhost:8848", "localhost:" + port);
            edit("config.yml", "order-check-cycle: 5", "order-check-cycle: 1");
            run("glazedpay reload");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Runs a console line on the main thread and gives the lines that it printed meanwhile. */
    public static List<String> run(String line) throws Exception {
        int from = Bukkit.output.size();
        Bukkit.run(line);
        return new ArrayList<>(Bukkit.output.subList(from, Bukkit.output.size()));
    }

    /** Waits up to 10 seconds for a line printed since index from that contains text. */
    public static String await(int from, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            for (String line : Bukkit.output.subList(from, Bukkit.output.size())) {
                if (line.contains(text)) {
                    return line;
                }
            }
        }
        return fail("nothing printed contains " + text);
    }

    public static void edit(String file, String from, String to) throws Exception {
        Path path = new File(dataFolder, file).toPath();
        Files.writeString(path, Files.readString(path).replace(from, to));
    }

    /** Creates an order at the service and pays it through its pay URL, as the buyer would. */
    public static String pay(String buyer, PaywayType payway, double money) throws Exception {
        JsonObject order = GlazedPayPlugin.getGlazedPayAPI().createOrder(buyer, payway, money);
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(order.get("qrCode").getAsString())).build(),
                HttpResponse.BodyHandlers.discarding());
        return order.get("orderId").getAsString();
    }
}
