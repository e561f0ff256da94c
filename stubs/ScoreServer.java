/*
 * Stand-in for the Cave 2 score server, which cannot be had. It keeps the scores
 * in memory while it runs and answers the two pages under /scores/ that the MIDlet calls:
 *   submit.php?a=NAME&b=LOCATION&c=CODE&d=LICENSEE&e=VERSION  -> OK, or FAIL
 *   topscore.php?mode=N                                      -> title and the two best scores
 * CODE is the game mode digit, the level digit, the score's digits and a check digit
 * (the sum of the other digits mod 10), as ScoreSubmitter builds it.
 * The MIDlet reaches it as its HTTP proxy, so any host and method is answered by path.
 * Start: java stubs/ScoreServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    record Entry(int score, String name, String location) {}

    static final String[] TABLE_TITLES = {"Classic top scores", "Collector top scores"};
    private final List<List<Entry>> tables = List.of(new ArrayList<>(), new ArrayList<>());
    private final HttpServer server;

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String answer;
        synchronized (this) {
            if (path.equals("/scores/submit.php")) {
                answer = submit(query);
            } else if (path.equals("/scores/topscore.php")) {
                answer = topScores(query.get("mode"));
            } else {
                answer = "FAIL";
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String submit(Map<String, String> query) {
        String name = query.get("a"), location = query.get("b"), code = query.get("c");
        if (name == null || location == null || code == null
                || query.get("d") == null || query.get("e") == null
                || !code.matches("[01][0-9][0-9]+[0-9]")) {
            return "FAIL";
        }
        int sum = 0;
        for (int i = 0; i < code.length() - 1; i++) {
            sum += code.charAt(i) - '0';
        }
        if (sum % 10 != code.charAt(code.length() - 1) - '0') {
            return "FAIL";
        }
        int mode = code.charAt(0) - '0';
        int score = Integer.parseInt(code.substring(2, code.length() - 1));
        List<Entry> table = tables.get(mode);
        table.add(new Entry(score, name, location));
        table.sort(Comparator.comparingInt(Entry::score).reversed());
        return "OK";
    }

    String topScores(String mode) {
        if (!"0".equals(mode) && !"1".equals(mode)) {
            return "FAIL";
        }
        int tableIndex = Integer.parseInt(mode);
        List<Entry> table = tables.get(tableIndex);
        StringBuilder out = new StringBuilder(TABLE_TITLES[tableIndex]).append('\n');
        for (int place = 1; place <= 2; place++) {
            out.append(place).append(". ");
            if (table.size() >= place) {
                Entry e = table.get(place - 1);
                out.append(e.score()).append(' ').append(e.name()).append(" (").append(e.location()).append(')');
            } else {
                out.append('-');
            }
            out.append('\n');
        }
        return out.toString();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
                }
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        ScoreServer server = new ScoreServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("Cave 2 score server stand-in on 127.0.0.1:" + server.port());
    }
}
