package scores;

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
import java.util.UUID;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

/**
 * Stand-in for the game's score server (a game's server is not rebuilt here), on 127.0.0.1 and a
 * free port. POST api/scores/login (form arutk, dt, ha) sets a session cookie; with it,
 * api/scores/post_scores (a MessagePack map gid, v, fv, tt, lid, ses: [{dt, sc, ha}]) stores the
 * scores and api/scores/delete_scores (form gid, lid) removes the player's scores of that level.
 * GET chart?gid=..&lid=.. shows a level's scores. JSON goes out as exactly application/json.
 */
public class ScoreServer {
    public final HttpServer server;
    /** Session cookie value to the player's key. */
    public final Map<String, String> sessions = new HashMap<>();
    /** "gid/lid" to the stored scores, each {player, dt, sc}. */
    public final Map<String, List<String[]>> scores = new HashMap<>();

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/scores/", this::handleApi);
        server.createContext("/chart", this::handleChart);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String getApiUrl() {
        return getUrl() + "api/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String[]> getScores(int gid, int lid) {
        return new ArrayList<>(scores.getOrDefault(gid + "/" + lid, new ArrayList<>()));
    }

    public synchronized void handleApi(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring("/api/scores/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (action.equals("login")) {
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            String session = UUID.randomUUID().toString();
            sessions.put(session, form.get("arutk"));
            exchange.getResponseHeaders().add("Set-Cookie", "ses=" + session + "; Path=/");
            reply(exchange, 200, "application/json", "{\"ok\":true}");
            return;
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String player = cookie == null ? null : sessions.get(cookie.replaceAll(".*ses=([^;]*).*", "$1"));
        if (player == null) {
            reply(exchange, 200, "application/json", "{\"ok\":false,\"errorMessage\":\"Not logged in.\"}");
        } else if (action.equals("post_scores")) {
            postScores(player, body);
            reply(exchange, 200, "application/json", "{\"ok\":true,\"urlEmbedded\":\"" + getUrl() + "chart\"}");
        } else if (action.equals("delete_scores")) {
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            List<String[]> list = scores.get(form.get("gid") + "/" + form.get("lid"));
            if (list != null) {
                list.removeIf(entry -> entry[0].equals(player));
            }
            reply(exchange, 200, "application/json", "{\"ok\":true}");
        } else {
            reply(exchange, 404, "application/json", "{\"ok\":false,\"errorMessage\":\"Not found.\"}");
        }
    }

    public void postScores(String player, byte[] body) throws IOException {
        MessageUnpacker in = MessagePack.newDefaultUnpacker(body);
        Map<String, Long> fields = new HashMap<>();
        List<String[]> posted = new ArrayList<>();
        for (int i = in.unpackMapHeader(); i > 0; i--) {
            String key = in.unpackString();
            if (key.equals("ses")) {
                for (int n = in.unpackArrayHeader(); n > 0; n--) {
                    Map<String, Long> entry = new HashMap<>();
                    for (int m = in.unpackMapHeader(); m > 0; m--) {
                        entry.put(in.unpackString(), in.unpackLong());
                    }
                    posted.add(new String[] {player, String.valueOf(entry.get("dt")), String.valueOf(entry.get("sc"))});
                }
            } else if (key.equals("v")) {
                in.unpackString();
            } else {
                fields.put(key, in.unpackLong());
            }
        }
        scores.computeIfAbsent(fields.get("gid") + "/" + fields.get("lid"), k -> new ArrayList<>()).addAll(posted);
    }

    public synchronized void handleChart(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        StringBuilder html = new StringBuilder("<html><body><h1>Score chart</h1><ol>");
        for (String[] entry : getScores(Integer.parseInt(query.getOrDefault("gid", "0")), Integer.parseInt(query.getOrDefault("lid", "0")))) {
            html.append("<li>").append(entry[2]).append(" pts.</li>");
        }
        reply(exchange, 200, "text/html", html.append("</ol></body></html>").toString());
    }

    public static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    public static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ScoreServer server = new ScoreServer(Integer.getInteger("scores.port", 0));
        System.out.println("Score server stand-in at " + server.getApiUrl() + " (set the app's api_url preference to it)");
    }
}
