// A stand-in for the game's world scores server (scores.example), not the real one: it keeps the
// submitted scores in memory and answers the two requests the game makes, on 127.0.0.1.
// Start: java stubs/ScoreServer.java PORT
// The game reaches it through the JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    /** One submission: game, name, score, email. */
    record Entry(String game, String name, int score, String email) {
    }

    private static final List<Entry> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/backend/scoresubmission.asp", exchange -> {
            Map<String, String> query = query(exchange);
            synchronized (entries) {
                entries.add(new Entry(query.get("game"), query.get("name"), Integer.parseInt(query.get("score")),
                        query.get("email")));
            }
            answer(exchange, "");
        });
        server.createContext("/backend/globalhighscore1.asp", exchange -> {
            String game = query(exchange).get("game");
            List<Entry> board = new ArrayList<>();
            synchronized (entries) {
                for (Entry entry : entries) {
                    if (entry.game().equals(game)) {
                        board.add(entry);
                    }
                }
            }
            board.sort((a, b) -> b.score() - a.score());
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < board.size(); i++) {
                body.append(i == 0 ? "" : "~~").append(i + 1).append(' ').append(board.get(i).name())
                        .append(' ').append(board.get(i).score());
            }
            answer(exchange, body.toString());
        });
        server.start();
        System.out.println("scores stand-in on 127.0.0.1:" + args[0]);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
