/*
 * Stand-in of the older screens' two servers (roomtree: LoginViettelActivity, LoginAppActivity, MainLearnActivity, LearningAdapter),
 * for tests and the start command: the JDK's HTTPS server (LiveServer's self-signed certificate) and Gson, users
 * and courses seeded from stubs/learn-data.json, course images from stubs/uploads/. One server on 127.0.0.1:443
 * answers both names, told apart by the Host header:
 * - elearning.example: GET /api/Captcha.aspx?ts=&uuid= (a PNG showing a new text, remembered for the uuid);
 *   POST /api/login (form userName, password, typeOs, VersionOs, key; password and key "uuid|captcha" are
 *   AES-ECB base64 with the app's key, ultis/Utils.encrypt): LoginResponse {isSuccess "0", UserInfo} or
 *   {isSuccess "1"}; the captcha is asked for once a uuid has 3 failed tries (the app shows its field then);
 *   POST /api/online (form term): CourseOnlineRespone {statusCode "1", data: the courses whose title or code
 *   holds the term}.
 * - elearning-server.example: GET /images/NAME, the file stubs/uploads/NAME.
 * The names point here through LiveServer.clientProperties(HOST, IMAGES_HOST) (hosts file and trust store).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LearnServer {

    public static final String HOST = "elearning.example";
    public static final String IMAGES_HOST = "elearning-server.example";
    /** The app's AES key (ultis/Utils.encrypt). */
    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int TRIES_BEFORE_CAPTCHA = 3;

    public final JsonObject data;
    private final HttpsServer https;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    /** Every request that came in, as "METHOD host/path?query", for tests to look at. */
    public final List<String> log = new ArrayList<>();

    private LearnServer(int port) throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(LmsServer.STUBS, "learn-data.json")
                .toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(LiveServer.certDir(), "live-server.p12"))) {
            keys.load(in, LiveServer.PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, LiveServer.PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::serve);
    }

    /** Starts a stand-in on 127.0.0.1:port (443 for the app, whose addresses name no port). */
    public static LearnServer start(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        LearnServer server = new LearnServer(port);
        server.https.start();
        return server;
    }

    public void stop() {
        https.stop(0);
    }

    /** The text of the last captcha drawn for the uuid (what a user reads off the image). */
    public synchronized String captchaOf(String uuid) {
        return captchas.get(uuid);
    }

    private void serve(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> query = LmsServer.parseQuery(rawQuery);
        Map<String, String> form;
        try (InputStream in = ex.getRequestBody()) {
            form = LmsServer.parseQuery(new String(LmsServer.readAll(in), StandardCharsets.UTF_8));
        }
        synchronized (log) {
            log.add(ex.getRequestMethod() + " " + host + path + (rawQuery == null ? "" : "?" + rawQuery));
        }
        String method = ex.getRequestMethod();
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            if (host.equals(HOST) && method.equals("GET") && path.equals("/api/Captcha.aspx")) {
                bytes = captcha(query.get("uuid"));
                type = "image/png";
            } else if (host.equals(HOST) && method.equals("POST") && path.equals("/api/login")) {
                bytes = json(login(form));
            } else if (host.equals(HOST) && method.equals("POST") && path.equals("/api/online")) {
                bytes = json(online(form.get("term")));
            } else if (host.equals(IMAGES_HOST) && method.equals("GET") && path.startsWith("/images/")
                    && !path.contains("..") && new File(LmsServer.STUBS, "uploads" + path.substring(7)).isFile()) {
                bytes = Files.readAllBytes(new File(LmsServer.STUBS, "uploads" + path.substring(7)).toPath());
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                code = 404;
                bytes = new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            bytes = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] json(Object answer) {
        return LmsServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    /** A new text for the uuid, drawn on a PNG. */
    private byte[] captcha(String uuid) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            text.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        synchronized (this) {
            captchas.put(uuid, text.toString());
        }
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(text.toString(), 14, 29);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private synchronized JsonObject login(Map<String, String> form) {
        String[] key = decrypt(form.get("key")).split("\\|", 2);
        String uuid = key[0];
        String captcha = key.length > 1 ? key[1] : "";
        int failed = failures.getOrDefault(uuid, 0);
        boolean captchaOk = failed < TRIES_BEFORE_CAPTCHA || captcha.equalsIgnoreCase(captchas.get(uuid));
        JsonObject user = null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("userName").getAsString().equals(form.get("userName"))) {
                user = u;
            }
        }
        JsonObject answer = new JsonObject();
        if (captchaOk && user != null && user.get("password").getAsString().equals(decrypt(form.get("password")))) {
            failures.remove(uuid);
            answer.addProperty("isSuccess", "0");
            answer.add("UserInfo", user.get("UserInfo"));
        } else {
            failures.put(uuid, failed + 1);
            answer.addProperty("isSuccess", "1");
        }
        return answer;
    }

    private JsonObject online(String term) {
        String t = term == null ? "" : term.toLowerCase();
        JsonArray courses = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("title").getAsString().toLowerCase().contains(t) || c.get("code").getAsString().toLowerCase().contains(t)) {
                courses.add(c);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", "1");
        answer.add("data", courses);
        return answer;
    }

    /** AES-ECB (PKCS5) of base64 text with the app's key; "" when it doesn't decrypt. */
    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Starts the stand-in alone: java standin.LearnServer [port] (default 443), and prints the system properties an app JVM needs. */
    public static void main(String[] args) throws Exception {
        LearnServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("older screens' stand-in at https://" + HOST + " and https://" + IMAGES_HOST
                + " (127.0.0.1:" + server.https.getAddress().getPort() + ")");
        for (Map.Entry<String, String> property : LiveServer.clientProperties(HOST, IMAGES_HOST).entrySet()) {
            System.out.println("-D" + property.getKey() + "=" + property.getValue());
        }
    }
}
