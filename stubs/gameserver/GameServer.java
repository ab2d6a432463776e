package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's server, the other end of the app's RestClient. The real server is not
 * rebuilt: this one serves the small data set in its data folder at the paths RestClient uses,
 * and keeps each feedback it receives in memory.
 *
 * Run it alone with: java stubs/gameserver/GameServer.java [port] [data folder]
 */
public class GameServer {

    public static final int DEFAULT_PORT = 8642;
    public static final String DEFAULT_DATA_FOLDER = "stubs/gameserver/data";

    private static final Pattern LOCATIONS_PATH = Pattern.compile("/api/categories/([A-Za-z0-9-]+)/locations");

    private final HttpServer server;
    private final File dataFolder;
    private final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public GameServer(int port, File dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        this.server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    GameServer.this.handleRequest(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final File dataFolder = new File(args.length > 1 ? args[1] : DEFAULT_DATA_FOLDER);
        new GameServer(port, dataFolder).start();
        System.out.println("Stand-in game server on http://localhost:" + port + "/api/ serving " + dataFolder);
    }

    public void start() {
        this.server.start();
    }

    public void stop() {
        this.server.stop(0);
    }

    /**
     * The feedbacks received so far, each with its fields text, number and device.
     */
    public List<Map<String, String>> getFeedbacks() {
        return new ArrayList<>(this.feedbacks);
    }

    private void handleRequest(HttpExchange exchange) throws IOException {
        final String method = exchange.getRequestMethod();
        final String path = exchange.getRequestURI().getPath();
        final Matcher locations = LOCATIONS_PATH.matcher(path);

        if (method.equals("GET") && path.equals("/api/main")) {
            this.sendFile(exchange, new File(this.dataFolder, "main.json"), "application/json");
        } else if (method.equals("GET") && locations.matches()) {
            this.sendFile(exchange, new File(this.dataFolder, "locations/" + locations.group(1) + ".json"), "application/json");
        } else if (method.equals("GET") && path.equals("/api/terms")) {
            this.sendFile(exchange, new File(this.dataFolder, "terms.txt"), "text/plain");
        } else if (method.equals("POST") && path.equals("/api/feedback")) {
            this.receiveFeedback(exchange);
        } else {
            this.send(exchange, 404, "text/plain", "Not found: " + method + " " + path);
        }
    }

    private void receiveFeedback(HttpExchange exchange) throws IOException {
        final Map<String, String> fields = new HashMap<>();
        for (String pair : readBody(exchange.getRequestBody()).split("&")) {
            final int separator = pair.indexOf('=');
            if (separator > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, separator), "UTF-8"),
                        URLDecoder.decode(pair.substring(separator + 1), "UTF-8"));
            }
        }

        final String text = fields.get("text");
        if (text == null || text.isEmpty()) {
            this.send(exchange, 400, "text/plain", "A feedback needs a text.");
        } else {
            this.feedbacks.add(fields);
            System.out.println("Feedback from " + fields.get("device") + ": " + text);
            this.send(exchange, 201, "text/plain", "Thanks.");
        }
    }

    private void sendFile(HttpExchange exchange, File file, String contentType) throws IOException {
        if (file.isFile()) {
            this.send(exchange, 200, contentType, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } else {
            this.send(exchange, 404, "text/plain", "Not found: " + file.getName());
        }
    }

    private void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        final OutputStream output = exchange.getResponseBody();
        output.write(bytes);
        output.close();
    }

    private static String readBody(InputStream input) throws IOException {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) > 0) {
            body.write(buffer, 0, count);
        }
        return body.toString("UTF-8");
    }
}
