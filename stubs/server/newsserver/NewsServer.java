// Stand-in for the news publisher's servers (Constants.BASE_URL .../newsapp/ and Constants.LIVE_URL
// .../user/) and the image host: a loopback HTTP server, used as the JVM's HTTP proxy, that answers
// from the data file news-data.json.
package newsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class NewsServer {
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final byte[] png;

    private NewsServer(HttpServer server, JsonObject data, byte[] png) {
        this.server = server;
        this.data = data;
        this.png = png;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "news-server");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts on 127.0.0.1:port (0 = any free port), data from system property "newsserver.data". */
    public static NewsServer start(int port) throws IOException {
        Path dataFile = Paths.get(System.getProperty("newsserver.data", "stubs/server/news-data.json"));
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        byte[] png = Files.readAllBytes(dataFile.resolveSibling("placeholder.png"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        NewsServer s = new NewsServer(http, data, png);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Routes the JVM's plain-http traffic through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (!"GET".equals(ex.getRequestMethod())) {
                notFound(ex);
            } else if (path.matches("(?i).*\\.(jpe?g|png)")) {
                // Every GET path ending in .jpg, .jpeg or .png (any letter case) receives the one
                // image read from placeholder.png at start-up, always labelled image/png, whereas
                // the real image host returns the particular picture each URL names.
                send(ex, 200, "image/png", png);
            } else if (path.startsWith("/newsapp/")) {
                newsApp(ex, path.substring("/newsapp/".length()), query);
            } else if (path.startsWith("/user/live/")) {
                live(ex, path.substring("/user/live/".length()), query);
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    private void newsApp(HttpExchange ex, String rest, Map<String, String> q) throws IOException {
        String[] parts = rest.split("/", -1);
        String head = parts[0];
        if (head.equals("articles") && parts.length == 1 && q.containsKey("modified_after")) {
            String after = q.get("modified_after");
            json(ex, articles(a -> str(a, "modified_date").compareTo(after) > 0));
        } else if (head.equals("articles") && parts.length == 2) {
            JsonObject a = find(articleList(), "article_id", parts[1]);
            json(ex, a);
        } else if (head.equals("articles") && parts.length == 3 && parts[2].equals("related")) {
            JsonObject a = find(articleList(), "article_id", parts[1]);
            if (a == null) {
                notFound(ex);
                return;
            }
            String category = str(a, "category");
            String id = str(a, "article_id");
            json(ex, articles(o -> category.equals(str(o, "category")) && !id.equals(str(o, "article_id"))));
        } else if (head.equals("article") && parts.length == 1 && q.containsKey("url")) {
            json(ex, find(articleList(), "url", q.get("url")));
        } else if (head.equals("category") && parts.length == 1 && q.containsKey("name")) {
            String name = q.get("name");
            json(ex, articles(o -> name.equals(str(o, "category")) || name.equals(str(o, "sub_category"))));
        } else if (head.equals("templates") && parts.length == 2) {
            json(ex, parts[1].isEmpty() ? null : data.getAsJsonObject("templates").get(parts[1]));
        } else if (head.equals("galleries") && parts.length == 1) {
            json(ex, data.get("galleries"));
        } else if (head.equals("videos") && parts.length == 1) {
            json(ex, data.get("videos"));
        } else if (head.equals("video") && parts.length == 1 && q.containsKey("url")) {
            json(ex, find(data.getAsJsonArray("videos"), "url", q.get("url")));
        } else if (head.equals("ads") && parts.length == 1) {
            json(ex, data.get("ads"));
        } else {
            notFound(ex);
        }
    }

    /** Items from..to-1 of the article's live updates, clamped; content_count is the total. */
    private void live(HttpExchange ex, String id, Map<String, String> q) throws IOException {
        JsonElement updates = id.contains("/") ? null : data.getAsJsonObject("live").get(id);
        if (updates == null) {
            notFound(ex);
            return;
        }
        JsonArray all = updates.getAsJsonArray();
        int total = all.size();
        int from;
        int to;
        try {
            from = q.containsKey("from") ? Integer.parseInt(q.get("from").trim()) : 0;
            to = q.containsKey("to") ? Integer.parseInt(q.get("to").trim()) : total;
        } catch (NumberFormatException e) {
            send(ex, 400, JSON, "{\"error\":\"bad from/to\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        from = Math.max(0, Math.min(from, total));
        to = Math.max(from, Math.min(to, total));
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) {
            page.add(all.get(i));
        }
        JsonObject responses = new JsonObject();
        responses.add("response", page);
        JsonObject body = new JsonObject();
        body.addProperty("content_count", total);
        body.add("content", responses);
        json(ex, body);
    }

    private List<JsonObject> articleList() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Matching articles, newest first. */
    private JsonArray articles(Predicate<JsonObject> filter) {
        List<JsonObject> list = articleList();
        list.removeIf(filter.negate());
        list.sort(Comparator.comparing((JsonObject a) -> str(a, "modified_date")).reversed());
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private static JsonObject find(Iterable<? extends JsonElement> items, String key, String value) {
        for (JsonElement e : items) {
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** 200 with the element as JSON, or 404 when it is null. */
    private static void json(HttpExchange ex, JsonElement body) throws IOException {
        if (body == null) {
            notFound(ex);
        } else {
            send(ex, 200, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, JSON, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("NewsServer listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
