/*
 * Stand-in for the game's platform server: the login check, the pay callback and the caller's
 * outer address, over HTTP on a loopback port. Run alone with
 *   java stubs/platform/platform/PlatformServer.java [port]
 * (port 28080 by default, where assets/nk_config.properties points).
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformServer {

    /** The form of each pay callback answered 200, in order. */
    public final List<Map<String, String>> confirmedOrders = new CopyOnWriteArrayList<>();
    /** The JSON text that each login answer carries as extra; null leaves extra out. */
    public volatile String loginExtra = "{\"cert_state\":true}";
    private final HttpServer server;

    public PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", this::login);
        server.createContext("/pay/", this::pay);
        server.createContext("/nik", exchange -> answer(exchange, 200,
                "{\"result\":\"{\\\"ip\\\":\\\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\\\"}\"}"));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Code 0 with a uuid derived from the account, a new token and loginExtra; code 1 for an empty account or token. */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String account = form.getOrDefault("account", "");
        if (account.isEmpty() || form.getOrDefault("token", "").isEmpty()) {
            answer(exchange, 200, "{\"code\":1,\"result\":{\"result\":false}}");
            return;
        }
        String uuid = UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString();
        answer(exchange, 200, "{\"code\":0,\"result\":{\"result\":true,\"uuid\":\"" + uuid + "\",\"token\":\""
                + UUID.randomUUID() + "\""
                + (loginExtra == null ? "" : ",\"extra\":\"" + loginExtra.replace("\"", "\\\"") + "\"") + "}}");
    }

    /** 200 for an order ID with an open ID, 400 otherwise. */
    private void pay(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (form.getOrDefault("orderID", "").isEmpty() || form.getOrDefault("openID", "").isEmpty()) {
            answer(exchange, 400, "missing orderID or openID");
            return;
        }
        confirmedOrders.add(form);
        answer(exchange, 200, "ok");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 28080;
        new PlatformServer(port);
        System.out.println("platform stand-in listening on localhost:" + port);
    }
}
