// Stand-in for the product's backend (remote config, app-wall offers, crash-log and report upload,
// redeem codes, file downloads), for runs and tests on this machine only.
// Usage: java stubs/server/StubServer.java PORT DIR
//   POST /NAME  answers DIR/NAME.json, or an error JSON where there is none;
//               a NAME with "redeem" in it always refuses (redeeming grants VIP);
//   GET /PATH   serves DIR/files/PATH;
//   every request is appended to DIR/requests.log as "METHOD /PATH BODY".
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class StubServer {
    private final Path dir;

    StubServer(Path dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        StubServer stub = new StubServer(Path.of(args[1]).toAbsolutePath());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("StubServer on 127.0.0.1:" + port + " serving " + stub.dir);
    }

    private synchronized void log(String line) throws IOException {
        Files.writeString(dir.resolve("requests.log"), line + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        log(exchange.getRequestMethod() + " " + path + " " + body.replace('\n', ' '));
        String name = path.substring(1);
        if ("GET".equals(exchange.getRequestMethod())) {
            Path file = dir.resolve("files").resolve(name).normalize();
            if (file.startsWith(dir.resolve("files")) && Files.isRegularFile(file)) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        Path reply = dir.resolve(name + ".json").normalize();
        String json;
        if (name.toLowerCase().contains("redeem")) {
            json = "{\"errno\":403,\"msg\":\"redeem code refused\"}";
        } else if (reply.startsWith(dir) && Files.isRegularFile(reply)) {
            json = Files.readString(reply, StandardCharsets.UTF_8);
        } else {
            json = "{\"errno\":404,\"msg\":\"no reply for " + name + "\"}";
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
