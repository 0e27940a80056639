/*
 * Stand-in ad server: the ad libraries' real servers can't be had, so this plain JDK program takes
 * their place. It answers GET and POST on any path with the file at that path under the given
 * folder (404 when there is none) and prints every request it gets, so tracking hits and posted
 * bodies can be read. Start: java stubs/AdServer.java PORT FOLDER
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class AdServer {
    private static final Map<String, String> TYPES = Map.ofEntries(
            Map.entry("html", "text/html; charset=utf-8"), Map.entry("xml", "text/xml; charset=utf-8"),
            Map.entry("json", "application/json; charset=utf-8"), Map.entry("png", "image/png"),
            Map.entry("jpg", "image/jpeg"), Map.entry("gif", "image/gif"), Map.entry("mp4", "video/mp4"));

    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> answer(exchange, root));
        server.start();
        System.out.println("stand-in ad server on port " + server.getAddress().getPort() + " serving " + root);
    }

    private static void answer(HttpExchange exchange, Path root) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + (body.isEmpty() ? "" : "\n  body: " + body));
        Path file = root.resolve("." + exchange.getRequestURI().getPath()).normalize();
        boolean found = file.startsWith(root) && Files.isRegularFile(file);
        byte[] reply = found ? Files.readAllBytes(file) : "not found".getBytes(StandardCharsets.UTF_8);
        String name = file.getFileName() == null ? "" : file.getFileName().toString();
        String type = found ? TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase()) : null;
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(found ? 200 : 404, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
