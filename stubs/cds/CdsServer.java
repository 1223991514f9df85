// Stand-in for the Copernicus Climate Data Store (CDS) API on 127.0.0.1: answers the calls of CopernicusCDSClient.
// The result file holds the dataset name and the request JSON, as no AgERA5 data can be had here.
package cds;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CdsServer {

    private final HttpServer server;
    private final Map<String, String> requests = new ConcurrentHashMap<>();

    public CdsServer(int port, String uidKey) throws IOException {
        String auth = "Basic " + Base64.getEncoder().encodeToString(uidKey.getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String id = path.substring(path.lastIndexOf('/') + 1);
            if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, "{\"message\":\"Invalid UID:KEY\"}");
            } else if (path.startsWith("/resources/")) {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // Unlike the public service, which validates every field, this only checks that
                // the first "variable" value is a non-empty string.
                if (!request.matches("(?s).*\"variable\"\\s*:\\s*\\[?\\s*\"[^\"].*")) {
                    reply(exchange, 200, "{\"state\":\"failed\",\"error\":{\"message\":\"The request names no variable\"}}");
                } else {
                    String requestId = UUID.randomUUID().toString();
                    requests.put(requestId, id + "\n" + request);
                    reply(exchange, 200, "{\"state\":\"queued\",\"request_id\":\"" + requestId + "\"}");
                }
            } else if (!requests.containsKey(id)) {
                reply(exchange, 404, "{\"message\":\"Unknown request\"}");
            } else if (path.startsWith("/tasks/")) {
                // A known request reports completed on its first poll, while the public service
                // can stay queued or running for a long time.
                reply(exchange, 200, "{\"state\":\"completed\",\"location\":\"http://127.0.0.1:" + port() + "/download/" + id + "\"}");
            } else {
                reply(exchange, 200, requests.get(id));
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("CDS API stand-in on http://127.0.0.1:" + new CdsServer(Integer.parseInt(args[0]), args[1]).port());
    }
}
