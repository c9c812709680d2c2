/*
 * Stand-in of the app's LMS server (authentication, LMS, test, notification, log, hr and file APIs),
 * for tests and the start command: the JDK's HTTP server and Gson, data in memory seeded from
 * stubs/lms-data.json, files served from stubs/uploads/. Each *Api class beside it registers the
 * routes of one area.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Year;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.CopyOnWriteArrayList;

public class LmsServer {

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** One request: query and form values decoded, the body as text, the user from the Bearer token. */
    public static class Req {
        public String method, path, tail, body;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public JsonObject user;

        public String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        public Map<String, String> form() {
            return parseQuery(body);
        }
    }

    private static class Route {
        final String method, path;
        final boolean prefix;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.prefix = path.endsWith("/");
            this.path = path;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new Gson();
    static final int SEED_YEAR = 2026;
    public static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));

    public final JsonObject data;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    /** Every request that came in, as "METHOD path?query", for tests to look at. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    public LmsServer(int port) throws IOException {
        String seed = new String(Files.readAllBytes(new File(STUBS, "lms-data.json").toPath()), StandardCharsets.UTF_8);
        // The seed is written as of SEED_YEAR: its dates move by whole years, so that its "this year" is this year.
        Matcher year = Pattern.compile("\"(20\\d\\d)-").matcher(seed);
        StringBuffer shifted = new StringBuffer();
        while (year.find()) {
            year.appendReplacement(shifted, "\"" + seedYear(Integer.parseInt(year.group(1))) + "-");
        }
        data = JsonParser.parseString(year.appendTail(shifted).toString()).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        AuthApi.register(this);
        HomeApi.register(this);
        ClassApi.register(this);
        TestApi.register(this);
        DiscussApi.register(this);
        DocumentApi.register(this);
        NotificationApi.register(this);
        VirtualApi.register(this);
        on("GET", "/elearning.file.api/uploads/", req -> new File(STUBS, "uploads/" + req.tail));
        on("GET", "/elearning.file.api/tincan/", req -> new File(STUBS, "uploads/tincan/" + req.tail));
    }

    /** A year of the seed as the server gives it now. */
    public static int seedYear(int year) {
        return year + Year.now().getValue() - SEED_YEAR;
    }

    public static LmsServer start(int port) throws IOException {
        LmsServer server = new LmsServer(port);
        server.http.start();
        return server;
    }

    /** The address to give ServerPath.SERVER_PATH, e.g. http://127.0.0.1:8082 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a route; a path ending in "/" also takes what follows it, as req.tail. The longest match wins. */
    public void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** The envelope of every answer: {"status":"true","code":"",data}. */
    public static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "true");
        o.addProperty("code", "");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    public static JsonObject fail(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "false");
        o.addProperty("code", code);
        return o;
    }

    public JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first row of a table whose field has the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    static Map<String, String> parseQuery(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                map.put(k, v);
            }
        }
        return map;
    }

    private JsonObject userOf(String auth) {
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        String[] parts = auth.substring(7).trim().split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            return find("users", "userid", claims.get("userid").getAsString());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        req.query.putAll(parseQuery(rawQuery));
        try (InputStream in = ex.getRequestBody()) {
            req.body = new String(readAll(in), StandardCharsets.UTF_8);
        }
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        req.user = userOf(req.headers.get("authorization"));
        Object answer = null;
        int code = 404;
        try {
            String path = URLDecoder.decode(req.path, "UTF-8");
            Route best = null;
            for (Route r : routes) {
                if (r.method.equals(req.method) && (r.prefix ? path.startsWith(r.path) : path.equals(r.path))
                        && (best == null || r.path.length() > best.path.length())) {
                    best = r;
                }
            }
            if (best != null) {
                req.tail = path.substring(best.path.length());
                synchronized (this) {
                    answer = best.handler.handle(req);
                }
                code = answer == null ? 404 : 200;
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = fail("INTERNAL_ERROR");
        }
        // Logged once handled, so a test that waits for a request sees what it changed.
        synchronized (log) {
            log.add(req.method + " " + req.path + (rawQuery == null ? "" : "?" + rawQuery));
        }
        byte[] bytes;
        if (answer instanceof File) {
            File f = (File) answer;
            code = f.isFile() ? 200 : 404;
            bytes = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
        } else if (answer instanceof java.net.URI) {
            code = 302;
            bytes = new byte[0];
            ex.getResponseHeaders().set("Location", answer.toString());
        } else if (answer instanceof String) {
            bytes = ((String) answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            bytes = answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        // Each test starts a stand-in of its own on a free port, so the app's HTTP client keeps no connection for a later one.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the stand-in alone: java standin.LmsServer [port] */
    public static void main(String[] args) throws IOException {
        LmsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        System.out.println("LMS stand-in at " + server.url());
    }
}
