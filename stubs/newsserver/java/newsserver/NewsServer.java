/*
 * Loads the catalogue once, indexes categories and publishers by id and sorts articles newest
 * first, then start opens the HTTPS server on a free loopback port and the proxy socket, with each
 * proxy connection on its own daemon thread. handle is synchronized, so the per-user maps change
 * one request at a time; query and body parameters merge, with the body winning on a shared name,
 * and the call routes on "METHOD path". Unknown paths get 404; NoSuchElementException and other
 * runtime errors get HTTP 200 with status false. Reads fall back to default user state, while
 * writes need a subscribed id.
 */
package newsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's news API (TelenorConstants.BASEURL): serves the endpoints of ApiInterface under /v2/
 * from stubs/newsserver/catalogue.json, keeping each user's choices in memory. It serves HTTPS with a
 * self-signed certificate for api.host.example (made with keytool into KEY_STORE on first start), behind a
 * proxy on port() that the app reaches through https.proxyHost/https.proxyPort: the proxy opens a CONNECT
 * tunnel to the HTTPS server and answers any other request 404. Clients trust KEY_STORE as their trust store.
 */
public class NewsServer {
    static final String HOST = "http://api.host.example";
    public static final String KEY_STORE = "target/newsserver/api.host.example.p12";
    public static final String KEY_STORE_PASSWORD = "newsserver";
    static final int PAGE = 21;

    static class Category { int category_id; String title, image, bg_color; }
    static class Publisher { int publisher_id; String title, image; }
    static class Article { int id, category_id, publisher_id; String publish_date, title, content, rss_link; }
    static class Faq { String question, answer; }
    static class Catalogue { List<Category> categories; List<Publisher> publishers; List<Article> articles; List<Faq> faqs; }

    /** One registered device. cats maps category id to {selected, sort_index, notif}; favs is in the order set. */
    static class User {
        String deviceId, age, gender;
        final Map<Integer, int[]> cats = new HashMap<>();
        final Set<Integer> pubs = new HashSet<>();
        final LinkedHashSet<Integer> favs = new LinkedHashSet<>();
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Catalogue cat;
    private final String appVersion;
    private final Map<Integer, Category> categories = new LinkedHashMap<>();
    private final Map<Integer, Publisher> publishers = new LinkedHashMap<>();
    private final List<Article> newestFirst;
    private final Map<String, String> idByDevice = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private HttpsServer server;
    private ServerSocket proxy;
    private volatile int failStatus;

    private NewsServer(Catalogue cat, String appVersion) {
        this.cat = cat;
        this.appVersion = appVersion;
        cat.categories.forEach(c -> categories.put(c.category_id, c));
        cat.publishers.forEach(p -> publishers.put(p.publisher_id, p));
        newestFirst = new ArrayList<>(cat.articles);
        newestFirst.sort(Comparator.comparing((Article a) -> a.publish_date).thenComparingInt(a -> a.id).reversed());
    }

    public static NewsServer start(int port, String appVersion) throws IOException {
        Catalogue cat;
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/newsserver/catalogue.json"), StandardCharsets.UTF_8)) {
            cat = new Gson().fromJson(r, Catalogue.class);
        }
        NewsServer s = new NewsServer(cat, appVersion);
        s.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        s.server.createContext("/", s::handle);
        s.server.start();
        s.proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(s::accept);
        return s;
    }

    /** The proxy's port. */
    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
    }

    /** From now on every request is answered with this HTTP status and no body, as a failing API would; 0 ends it. */
    public void failWith(int status) {
        failStatus = status;
    }

    private static SSLContext tls() throws IOException {
        Path store = Paths.get(KEY_STORE);
        if (!Files.exists(store)) {
            Files.createDirectories(store.getParent());
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "api.host.example", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.host.example", "-ext", "SAN=dns:api.host.example", "-storetype", "PKCS12",
                    "-keystore", KEY_STORE, "-storepass", KEY_STORE_PASSWORD).inheritIO().start();
            try {
                if (p.waitFor() != 0) throw new IOException("keytool failed");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        try (InputStream in = Files.newInputStream(store)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEY_STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_STORE_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            } catch (IOException ignored) {
            }
        }
    }

    /** CONNECT opens a tunnel to the HTTPS server; anything else is answered 404. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.write(b);
            }
            if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            daemon(() -> pipe(upstream, c));
            pipe(c, upstream);
        } catch (IOException ignored) {
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "newsserver");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws IOException {
        NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "2.6");
        System.out.println(s.port());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        if (failStatus != 0) {
            ex.sendResponseHeaders(failStatus, -1);
            ex.close();
            return;
        }
        String path = ex.getRequestURI().getPath();
        Map<String, String> in = form(ex.getRequestURI().getRawQuery());
        in.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Object out;
        try {
            out = path.startsWith("/v2/") ? route(ex.getRequestMethod() + " " + path.substring(4), in) : null;
        } catch (RuntimeException e) {
            out = reply(false, e instanceof NoSuchElementException ? e.getMessage() : "Invalid request");
        }
        byte[] body = (out == null ? "{\"status\":false,\"msg\":\"Not found\"}" : gson.toJson(out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : 200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Object route(String call, Map<String, String> in) {
        switch (call) {
            case "GET user/version": return reply(true, "", "app_version", appVersion);
            case "POST user/subscribe": return subscribe(in);
            case "GET user/categories": return categoriesOf(user(in.get("id")));
            case "POST user/categories": return saveCategories(registered(in.get("id")), in.get("categories"));
            case "GET articles/publishers": return publishersOf(user(in.get("id")));
            case "POST articles/publishers": return savePublishers(registered(in.get("id")), in.get("publishers"));
            case "POST articles/listing": return listing(user(in.get("user_id")), in.get("categories"));
            case "GET articles/favorite": return favourites(user(in.get("user_id")));
            case "POST articles/favorite": return setFavourite(registered(in.get("user_id")), in.get("article_id"), in.get("action"));
            case "GET articles/details": return details(user(in.get("user_id")), in.get("id"));
            case "GET articles/filter": return filter(user(in.get("user_id")), in);
            case "GET articles/search": return search(user(in.get("user_id")), in.get("search"), in.get("offset"));
            case "GET user/faqs": return cat.faqs.isEmpty() ? reply(true, "No FAQs")
                    : reply(true, "", "faqs", cat.faqs);
            default: return null;
        }
    }

    private Object subscribe(Map<String, String> in) {
        String device = in.getOrDefault("android_id", "").trim();
        if (device.isEmpty()) return reply(false, "android_id is required");
        String id = idByDevice.computeIfAbsent(device, d -> String.valueOf(idByDevice.size() + 1));
        User u = users.computeIfAbsent(id, k -> newUser());
        u.deviceId = in.get("device_id");
        u.age = in.get("age");
        u.gender = in.get("gender");
        return reply(true, "Subscribed", "id", id);
    }

    private User newUser() {
        User u = new User();
        int i = 1;
        for (int id : categories.keySet()) u.cats.put(id, new int[]{0, i++, 0});
        u.pubs.addAll(publishers.keySet());
        return u;
    }

    /** The user's state, or a fresh default one for an unknown or empty id. */
    private User user(String id) {
        User u = users.get(id);
        return u != null ? u : newUser();
    }

    private User registered(String id) {
        User u = users.get(id);
        if (u == null) throw new NoSuchElementException("Unknown user");
        return u;
    }

    private Object categoriesOf(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Category c : categories.values()) {
            int[] s = u.cats.get(c.category_id);
            list.add(map("category_id", c.category_id, "title", c.title, "image", c.image,
                    "selected", s[0] == 1, "sort_index", s[1], "notif", s[2] == 1));
        }
        list.sort(Comparator.comparingInt(m -> (Integer) m.get("sort_index")));
        return reply(true, "", "categories", list);
    }

    /** Accepts [{"category_id":"21","selected":1,"sort_index":1,"notif":1},...] or ["21","44"]. */
    private Object saveCategories(User u, String json) {
        JsonArray arr = new JsonParser().parse(json).getAsJsonArray();
        Map<Integer, int[]> next = new HashMap<>();
        boolean ids = arr.size() == 0 || arr.get(0).isJsonPrimitive();
        for (JsonElement e : arr) {
            if (ids) {
                next.put(known(categories, e.getAsInt(), "category"), null);
            } else {
                JsonObject o = e.getAsJsonObject();
                next.put(known(categories, o.get("category_id").getAsInt(), "category"),
                        new int[]{o.get("selected").getAsInt() != 0 ? 1 : 0, o.get("sort_index").getAsInt(), o.get("notif").getAsInt() != 0 ? 1 : 0});
            }
        }
        if (ids) {
            u.cats.forEach((id, s) -> s[0] = s[2] = next.containsKey(id) ? 1 : 0);
        } else {
            next.forEach((id, s) -> u.cats.put(id, s));
        }
        return reply(true, "Categories saved");
    }

    private Object publishersOf(User u) {
        List<Map<String, Object>> list = publishers.values().stream().map(p -> map("publisher_id", p.publisher_id,
                "title", p.title, "image", p.image, "selected", u.pubs.contains(p.publisher_id))).collect(Collectors.toList());
        return reply(true, "", "publishers", list);
    }

    private Object savePublishers(User u, String json) {
        Set<Integer> next = new HashSet<>();
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) next.add(known(publishers, e.getAsInt(), "publisher"));
        u.pubs.clear();
        u.pubs.addAll(next);
        return reply(true, "Publishers saved");
    }

    /** Accepts {"categories":[{"category_id":"21","count":9,"from_article":"0"},...]} or the bare array. */
    private Object listing(User u, String json) {
        JsonElement req = new JsonParser().parse(json);
        JsonArray arr = req.isJsonObject() ? req.getAsJsonObject().getAsJsonArray("categories") : req.getAsJsonArray();
        List<Map<String, Object>> data = new ArrayList<>();
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            int category = o.get("category_id").getAsInt();
            int count = o.has("count") ? o.get("count").getAsInt() : 9;
            String from = o.has("from_article") ? o.get("from_article").getAsString() : "";
            List<Object> page = page(u, a -> a.category_id == category && u.pubs.contains(a.publisher_id), from, count);
            data.add(page.isEmpty() ? map("category_id", category) : map("category_id", category, "articles", page));
        }
        return reply(true, "", "data", data);
    }

    private Object favourites(User u) {
        List<Object> list = new ArrayList<>();
        for (int id : u.favs) list.add(0, article(u, find(id)));
        return list.isEmpty() ? reply(true, "No favourites") : reply(true, "", "articles", list);
    }

    private Object setFavourite(User u, String articleId, String action) {
        Article a = find(Integer.parseInt(articleId));
        if (a == null) return reply(false, "Article not found");
        if ("set".equals(action)) {
            u.favs.add(a.id);
            return reply(true, "Added to favourites");
        }
        if ("unset".equals(action)) {
            u.favs.remove(a.id);
            return reply(true, "Removed from favourites");
        }
        return reply(false, "Unknown action");
    }

    private Object details(User u, String id) {
        Article a = find(Integer.parseInt(id));
        return a == null ? reply(false, "Article not found") : reply(true, "", "details", article(u, a));
    }

    /** publisher_id != 0: that publisher; category_id != 0: that category without deselected publishers. */
    private Object filter(User u, Map<String, String> in) {
        int pub = Integer.parseInt(in.getOrDefault("publisher_id", "0"));
        int category = Integer.parseInt(in.getOrDefault("category_id", "0"));
        List<Object> page = page(u, a -> (pub != 0 ? a.publisher_id == pub : category == 0 || u.pubs.contains(a.publisher_id))
                && (category == 0 || a.category_id == category), in.get("offset"), PAGE);
        return page.isEmpty() ? reply(true, "No articles found") : reply(true, "", "articles", page);
    }

    /** Every word of the query, case-insensitive, in the title or the text of the content. */
    private Object search(User u, String query, String offset) {
        String[] words = (query == null ? "" : query).trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Object> page = words[0].isEmpty() ? List.of() : page(u, a -> {
            String text = (a.title + " " + a.content.replaceAll("<[^>]*>", " ")).toLowerCase(Locale.ROOT);
            for (String w : words) if (!text.contains(w)) return false;
            return true;
        }, offset, PAGE);
        return page.isEmpty() ? reply(true, "No results found") : reply(true, "", "articles", page);
    }

    /** Articles matching, newest first, skipping offset ("" or missing is 0), at most count. */
    private List<Object> page(User u, Predicate<Article> which, String offset, int count) {
        int skip = offset == null || offset.isEmpty() ? 0 : Integer.parseInt(offset);
        return newestFirst.stream().filter(which).skip(skip).limit(count).map(a -> article(u, a)).collect(Collectors.toList());
    }

    private Map<String, Object> article(User u, Article a) {
        Category c = categories.get(a.category_id);
        Publisher p = publishers.get(a.publisher_id);
        boolean rss = a.rss_link != null && !a.rss_link.isEmpty();
        return map("id", a.id, "title", a.title, "image", HOST + "/images/articles/" + a.id + ".jpg",
                "small_image", HOST + "/images/articles/" + a.id + "_small.jpg",
                "category_id", a.category_id, "category", c.title, "category_image", c.image,
                "publisher_id", a.publisher_id, "publisher", p.title, "publisher_logo", p.image,
                "publish_date", a.publish_date, "is_favourite", u.favs.contains(a.id), "content", a.content,
                "bg_color", c.bg_color, "rss", rss ? "1" : "0", "rss_link", rss ? a.rss_link : "",
                "share_link", HOST + "/news/view/" + a.id);
    }

    private Article find(int id) {
        return cat.articles.stream().filter(a -> a.id == id).findFirst().orElse(null);
    }

    private static int known(Map<Integer, ?> ids, int id, String what) {
        if (!ids.containsKey(id)) throw new NoSuchElementException("Unknown " + what + " " + id);
        return id;
    }

    private static Map<String, Object> reply(boolean status, String msg, Object... more) {
        Map<String, Object> r = map("status", status, "msg", msg);
        r.putAll(map(more));
        return r;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
