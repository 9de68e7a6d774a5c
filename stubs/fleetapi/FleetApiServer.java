// Stand-in for the fleet's HTTP API server, which can't be reached here: a small working
// replacement written from APIRequestService's calls, in memory, on 127.0.0.1 at a free port.
// Whoever runs the app starts it in-process and points api.url at url().
package fleetapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FleetApiServer {

    private static final String ROOT = "/api/v1/";

    private final String apiKey;
    private final String adminEmail;
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final List<Map<String, Object>> devices = new ArrayList<>();
    private final List<Map<String, Object>> positions = new ArrayList<>();
    private volatile String lastApiKey;
    private volatile boolean unavailable;

    public FleetApiServer(String apiKey, String adminEmail) throws IOException {
        this.apiKey = apiKey;
        this.adminEmail = adminEmail;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    /**
     * A position as a tracker reports it; the app only reads them.
     */
    public synchronized void addPosition(long deviceId, double latitude, double longitude, String time) {
        Map<String, Object> position = new LinkedHashMap<>();
        position.put("id", positions.size() + 1);
        position.put("device_id", deviceId);
        position.put("latitude", latitude);
        position.put("longitude", longitude);
        position.put("time", time);
        positions.add(position);
    }

    public synchronized List<Map<String, Object>> devices() {
        return new ArrayList<>(devices);
    }

    /**
     * While set, every request gets the HTML 503 page that a gateway in front of a stopped API gives.
     */
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    /**
     * The TrackMe-Api-Key header of the last request, or null when it had none.
     */
    public String lastApiKey() {
        return lastApiKey;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (unavailable) {
            byte[] page = "<html><body><h1>503 Service Unavailable</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(503, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            return;
        }
        String[] path = exchange.getRequestURI().getPath().substring(ROOT.length()).split("/");
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        lastApiKey = exchange.getRequestHeaders().getFirst("TrackMe-Api-Key");
        int code = 200;
        Object body;
        if (method.equals("POST") && path.length == 1 && path[0].equals("recover_password")) {
            String email = query.get("email");
            if (adminEmail.equalsIgnoreCase(email)) {
                body = message("A password recovery mail was sent to " + email);
            } else {
                code = 404;
                body = message("No admin has the email " + email);
            }
        } else if (!apiKey.equals(lastApiKey)) {
            code = 401;
            body = message("Invalid API key");
        } else if (path.length == 1 && path[0].equals("devices") && method.equals("GET")) {
            body = devices;
        } else if (path.length == 1 && path[0].equals("devices") && method.equals("POST")) {
            Map<?, ?> device = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
            Object uniqueId = device == null ? null : device.get("unique_id");
            if (uniqueId == null || device.get("name") == null) {
                code = 400;
                body = message("unique_id and name are required");
            } else if (find("unique_id", uniqueId) != null) {
                code = 400;
                body = message("A device with the unique id " + uniqueId + " is already registered");
            } else {
                Map<String, Object> stored = new LinkedHashMap<>();
                stored.put("id", devices.size() + 1);
                for (String key : new String[]{"unique_id", "name", "description", "phone_number", "plate_number"}) {
                    stored.put(key, device.get(key));
                }
                devices.add(stored);
                body = stored;
            }
        } else if (path.length == 1 && path[0].equals("positions") && method.equals("GET")) {
            body = positions;
        } else if (path.length == 3 && path[0].equals("devices") && path[2].equals("share") && method.equals("POST")) {
            String email = query.get("userEmail");
            Map<String, Object> device = find("id", path[1]);
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                code = 400;
                body = message("A valid userEmail is required");
            } else if (device == null) {
                code = 404;
                body = message("No device has the id " + path[1]);
            } else {
                body = message("Device " + device.get("name") + " is shared with " + email);
            }
        } else {
            code = 404;
            body = message("Not found");
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> find(String key, Object value) {
        for (Map<String, Object> device : devices) {
            if (String.valueOf(device.get(key)).equals(String.valueOf(value))) {
                return device;
            }
        }
        return null;
    }

    private static Map<String, Object> message(String text) {
        return Collections.singletonMap("message", text);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }
}
