package apiserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.*;

/**
 * Stands in for the app's backend, which can't be had: a small HTTP server answering the app's API paths
 * ("/" + ApiUrls value) with the envelope {"code":..,"msg":..,"data":..}. State lives in memory only, in tables of
 * JSON rows loaded from a JSON data file (see stubs/sample-data.json); every answer is computed from that state.
 * Routes register from their own classes (CoreRoutes, ...).
 */
public class ApiServer {
    public interface Handler { Object handle(Req r) throws Exception; }

    /** Thrown by a handler: answered as {"code":400,"msg":message}. */
    public static class Fail extends RuntimeException { public Fail(String msg) { super(msg); } }

    static class Msg { final String msg; final Object data; Msg(String m, Object d) { msg = m; data = d; } }

    /** Handler result answered with its own msg. */
    public static Object msg(String msg, Object data) { return new Msg(msg, data); }

    public final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, Handler> routes = new HashMap<>();
    final Gson gson = new Gson();
    final HttpServer http;
    final Path dir;
    Req current; // request being handled (one at a time)

    ApiServer(String dataFile, int port) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(dataFile), UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet())
                for (JsonElement row : e.getValue().getAsJsonArray()) table(e.getKey()).add(row.getAsJsonObject());
        }
        long now = System.currentTimeMillis() / 1000;
        for (List<JsonObject> rows : tables.values())
            for (JsonObject r : rows) if (r.has("hours_ago")) r.addProperty("time", now - r.remove("hours_ago").getAsLong() * 3600);
        dir = Files.createTempDirectory("apiserver");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        CoreRoutes.register(this);
        ArticleRoutes.register(this);
        UploadRoutes.register(this);
        AuthRoutes.register(this);
        NewsRoutes.register(this);
        FollowRoutes.register(this);
        NoticeRoutes.register(this);
        PublishRoutes.register(this);
        DiscussRoutes.register(this);
        http.start();
    }

    /** Starts a server on the data file; port 0 = a free port. */
    public static ApiServer start(String dataFile, int port) {
        try { return new ApiServer(dataFile, port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        ApiServer s = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("ApiServer at http://127.0.0.1:" + s.port() + "/");
    }

    public void route(String path, Handler h) { routes.put(path, h); }

    public List<JsonObject> table(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

    public int nextId(String table) {
        return table(table).stream().mapToInt(r -> r.has("id") ? r.get("id").getAsInt() : 0).max().orElse(0) + 1;
    }

    public JsonObject findById(String table, String id) {
        return table(table).stream().filter(r -> id != null && id.equals(str(r, "id"))).findFirst().orElse(null);
    }

    /** Field as a String, null when absent. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Page (from 1) of 10 rows. */
    public static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * 10;
        return from < 0 || from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10)));
    }

    /** A post as the app reads it: id and count_view as Strings, img_url objects, sketch and the author's name and avatar. */
    public JsonObject postView(JsonObject post) {
        JsonObject v = post.deepCopy(), u = findById("users", str(post, "user_id"));
        v.addProperty("id", str(post, "id"));
        v.addProperty("count_view", post.has("count_view") ? str(post, "count_view") : "0");
        v.addProperty("sketch", str(post, "content"));
        JsonArray imgs = new JsonArray();
        if (post.has("images")) for (JsonElement url : post.getAsJsonArray("images")) { JsonObject o = new JsonObject(); o.add("url", url); imgs.add(o); }
        v.add("img_url", imgs);
        String name = u == null ? "" : str(u, "username"), avatar = u == null ? "" : str(u, "avatar");
        for (String k : new String[]{"username", "user_name"}) v.addProperty(k, name);
        for (String k : new String[]{"avatar", "avatar_url", "logo_url"}) v.addProperty(k, avatar);
        return v;
    }

    /** Stores an uploaded file (row in "files") and answers its URL, served by GET /files/name. */
    public String saveFile(byte[] data, String name) {
        int id = nextId("files");
        String stored = id + (name != null && name.matches(".*\\.\\w+") ? name.substring(name.lastIndexOf('.')) : "");
        Path p = dir.resolve(stored);
        try { Files.write(p, data); } catch (IOException e) { throw new UncheckedIOException(e); }
        String url = "http://127.0.0.1:" + port() + "/files/" + stored;
        JsonObject row = new JsonObject(), u = current == null ? null : current.user();
        row.addProperty("id", id);
        row.addProperty("name", name);
        row.addProperty("path", p.toString());
        row.addProperty("url", url);
        row.add("user_id", u == null ? JsonNull.INSTANCE : u.get("id"));
        table("files").add(row);
        return url;
    }

    /** New login token for a user (table "tokens"). */
    public String newToken(String userId) {
        JsonObject row = new JsonObject();
        row.addProperty("token", UUID.randomUUID().toString());
        row.addProperty("user_id", userId);
        table("tokens").add(row);
        return str(row, "token");
    }

    void exchange(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        synchronized (this) {
            JsonObject env = new JsonObject();
            Path f = dir.resolve(path.substring(path.lastIndexOf('/') + 1));
            if (path.startsWith("/files/") && Files.isRegularFile(f)) {
                out = Files.readAllBytes(f);
                type = String.valueOf(URLConnection.guessContentTypeFromName(f.toString()));
            } else {
                try {
                    Handler h = routes.get(path);
                    if (h == null) {
                        env.addProperty("code", 404);
                        env.addProperty("msg", "接口不存在 " + path);
                    } else {
                        Object o = h.handle(current = new Req(x));
                        Msg m = o instanceof Msg ? (Msg) o : new Msg("ok", o);
                        env.addProperty("code", 200);
                        env.addProperty("msg", m.msg);
                        env.add("data", gson.toJsonTree(m.data));
                    }
                } catch (Fail e) {
                    env.addProperty("code", 400);
                    env.addProperty("msg", e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    env.addProperty("code", 500);
                    env.addProperty("msg", e.toString());
                } finally {
                    current = null;
                }
                out = gson.toJson(env).getBytes(UTF_8);
                if (path.startsWith("/files/")) status = 404;
            }
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        try (OutputStream o = x.getResponseBody()) { o.write(out); }
    }

    public class Req {
        final HttpExchange x;
        final Map<String, String> params = new HashMap<>();
        byte[] file;
        String fileName;

        Req(HttpExchange x) throws IOException {
            this.x = x;
            form(x.getRequestURI().getRawQuery());
            byte[] body = x.getRequestBody().readAllBytes();
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8));
            if (ct.startsWith("multipart/form-data")) multipart(new String(body, ISO_8859_1), attr(ct, "boundary"));
        }

        void form(String s) {
            if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }

        /** Body read as ISO-8859-1 (one char a byte) and split at the boundary; parts: headers, blank line, content, CRLF. */
        void multipart(String body, String boundary) {
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0 || part.length() < h + 6) continue;
                String head = utf8(part.substring(0, h)), value = part.substring(h + 4, part.length() - 2);
                String name = attr(head, "name"), fn = attr(head, "filename");
                if (fn != null && "file".equals(name)) { file = value.getBytes(ISO_8859_1); fileName = fn; }
                else if (fn == null && name != null) params.put(name, utf8(value));
            }
        }

        String utf8(String latin1) { return new String(latin1.getBytes(ISO_8859_1), UTF_8); }

        String attr(String head, String key) {
            Matcher m = Pattern.compile("[;\\s]" + key + "=\"?([^\";\\r\\n]*)").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        public String param(String name) { return params.get(name); }

        public String need(String name) {
            String v = param(name);
            if (v == null || v.isEmpty()) throw new Fail("缺少参数 " + name);
            return v;
        }

        public int page() {
            try { return Integer.parseInt(param("page")); } catch (NumberFormatException e) { return 1; }
        }

        public byte[] file() { return file; }

        public String fileName() { return fileName; }

        public JsonObject user() {
            String token = x.getRequestHeaders().getFirst("token");
            JsonObject t = table("tokens").stream().filter(r -> token != null && token.equals(str(r, "token"))).findFirst().orElse(null);
            return t == null ? null : findById("users", str(t, "user_id"));
        }

        public JsonObject needUser() {
            JsonObject u = user();
            if (u == null) throw new Fail("请先登录");
            return u;
        }
    }
}
