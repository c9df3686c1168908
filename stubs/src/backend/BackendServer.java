package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server (Constant.URL): a small in-memory HTTP server, seeded at start from
 * stubs/backend-data.json. Every reply is the app's envelope {"isError":0|1|2,"message":…,"info":…};
 * 2 means the token is not one this server issued. Paths under "en/" (Constant.URL_EN) are served alike.
 * Endpoints are registered with {@link #route}; the job areas add theirs in {@link Endpoints}.
 */
public class BackendServer {

    /** A request: method, path parameters ({id}), form/query parameters and uploaded files. */
    public static class Req {
        public String method, path;
        public final Map<String, String> vars = new HashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        public String get(String key) {
            String v = vars.get(key);
            return v != null ? v : params.get(key);
        }

        public String get(String key, String def) {
            String v = get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key, "" + def));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A refused request: isError 1 (or 2) with a message. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }

        public Fail(String message) {
            this(1, message);
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(sb, "([^/]+)");
            }
            m.appendTail(sb);
            pattern = Pattern.compile(sb.toString());
        }
    }

    /** The data: one list of records per collection name, as in the seed file. */
    public final Map<String, JSONArray> data = new HashMap<>();
    /** Issued tokens → user id. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Paths whose token is a signature the endpoint checks itself, not a session token. */
    public final Set<String> signedPaths = new HashSet<>();
    /** Uploaded files, served back at files/{name}. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private int nextId = 1000;
    private HttpServer server;
    private String base;

    /** Seeds from stubs/backend-data.json (the working folder is the project's root). */
    public BackendServer() throws IOException {
        reset();
        route("GET", "files/{name}", r -> uploads.get(r.get("name")));
        Endpoints.register(this);
    }

    /** Back to the seed data: no tokens, no uploads. */
    public synchronized void reset() throws IOException {
        JSONObject all = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/backend-data.json").toPath()),
                StandardCharsets.UTF_8));
        data.clear();
        for (String key : all.keySet()) {
            data.put(key, all.getJSONArray(key));
        }
        tokens.clear();
        uploads.clear();
    }

    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Starts on the given port (0: a free one); returns the base URL, ending in "/". */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        // each request reads its body on its own thread (a client that stops mid-body holds up no other);
        // the endpoints themselves run one at a time
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public String base() {
        return base;
    }

    // ---- data helpers for the endpoints ----

    /** Locked as the endpoints are: a test's thread reads the tables while requests create them. */
    public synchronized JSONArray table(String name) {
        return data.computeIfAbsent(name, k -> new JSONArray());
    }

    public JSONObject find(String table, String key, Object value) {
        for (Object o : table(table)) {
            JSONObject rec = (JSONObject) o;
            if (String.valueOf(value).equals(rec.getString(key))) {
                return rec;
            }
        }
        return null;
    }

    public synchronized int newId() {
        return nextId++;
    }

    /** The logged-in user of a request (by its token), else isError 2. */
    public JSONObject user(Req r) {
        String id = tokens.get(r.get("token", ""));
        JSONObject user = id == null ? null : find("users", "id", id);
        if (user == null) {
            throw new Fail(2, "token failed");
        }
        return user;
    }

    public String issueToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("id"));
        return token;
    }

    /** One page of a list, as asked by page (from 1) and limit (default 10). */
    public static List<Object> page(List<?> list, Req r) {
        int limit = r.getInt("limit", 10), from = (r.getInt("page", 1) - 1) * limit;
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(0, from); i < list.size() && i < from + limit; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath().replaceFirst("^/(en/)?", "");
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        JSONObject reply = new JSONObject(true);
        byte[] raw = null;
        try {
            String token = r.params.get("token");
            if (token != null && !token.isEmpty() && !tokens.containsKey(token) && !signedPaths.contains(r.path)) {
                throw new Fail(2, "token failed");
            }
            Object info;
            synchronized (this) {
                info = dispatch(r);
            }
            if (info instanceof byte[]) {
                raw = (byte[]) info;
            }
            reply.put("isError", 0);
            reply.put("message", "ok");
            reply.put("info", info == null ? "" : info);
        } catch (Fail f) {
            reply.put("isError", f.code);
            reply.put("message", f.getMessage());
            reply.put("info", "");
        } catch (Exception e) {
            reply.put("isError", 1);
            reply.put("message", "系统错误");
            reply.put("info", "");
            e.printStackTrace();
        }
        byte[] out = raw != null ? raw : reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        String rawType = raw == null ? null : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(raw)); // a page, a PNG
        ex.getResponseHeaders().set("Content-Type", raw == null ? "application/json; charset=utf-8" : rawType != null ? rawType : "application/octet-stream");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object dispatch(Req r) throws Exception {
        boolean pathFound = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (m.matches()) {
                pathFound = true;
                if (route.method.equals(r.method)) {
                    for (int i = 0; i < route.names.size(); i++) {
                        r.vars.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
                    }
                    return route.handler.handle(r);
                }
            }
        }
        throw new Fail(pathFound ? "method not allowed" : "not found: " + r.path);
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the server alone: port from -Dbackend.port (default 8090). */
    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer();
        System.out.println("backend stand-in at " + s.start(Integer.getInteger("backend.port", 8090)));
    }
}
