/*
 * Stand-in for the outside offerings (billing) service that NuregoApiCaller reads the catalog from.
 * It is not that service: it serves the offering of a distribution channel from a file.
 *
 * Run: java stubs/OfferingsStub.java <port> <api key> <folder with one <channel>.json per channel>
 *
 * GET /v1/offerings?distribution_channel=C answers the content of <folder>/C.json;
 * 401 unless X-NUREGO-AUTHORIZATION is "Bearer <api key>", 404 for an unknown channel.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class OfferingsStub {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String authorization = "Bearer " + args[1];
        Path folder = Paths.get(args[2]);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/offerings", exchange -> {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("X-NUREGO-AUTHORIZATION"))) {
                answer(exchange, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            String channel = channel(exchange.getRequestURI().getRawQuery());
            Path offering = channel == null ? null : folder.resolve(channel + ".json").normalize();
            if (offering == null || !offering.startsWith(folder.normalize()) || !Files.isRegularFile(offering)) {
                answer(exchange, 404, "{\"error\":\"no such distribution channel\"}");
                return;
            }
            answer(exchange, 200, new String(Files.readAllBytes(offering), StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("Offerings stand-in on port " + port + ", serving " + folder.toAbsolutePath());
    }

    private static String channel(String query) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("distribution_channel=")) {
                    return URLDecoder.decode(pair.substring("distribution_channel=".length()), "UTF-8");
                }
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
