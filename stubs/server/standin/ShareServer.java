/*
 * Stand-in of the live class's file-share server, for tests and the start command. Written from its callers:
 * VirtualClassActivity uploads a slideshow PDF to ServerPath.SERVER_UPLOAD_FILESHARE (POST /api/upload, a
 * multipart form with one file part) and gets {"link": "/files/NAME"}; the file is then fetched under
 * ServerPath.LINK_SHARE_PDF + link, which LiveServer (the same host's socket server on 8302) serves from dir(). A file
 * shared in the room by that relative link is fetched under ServerPath.SERVER_DOWNLOAD_FILESHARE + link: GET /files/NAME
 * here serves it from dir() too.
 * HTTPS with LiveServer's self-signed certificate.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShareServer {

    private static File dir;
    private final HttpsServer server;

    private ShareServer(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(LiveServer.certDir(), "live-server.p12"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/upload", this::upload);
        server.createContext("/files/", this::file);
    }

    /** Starts the stand-in on 127.0.0.1:port (the app's is 8301). */
    public static ShareServer start(int port) throws Exception {
        ShareServer share = new ShareServer(port);
        share.server.start();
        return share;
    }

    public void stop() {
        server.stop(0);
    }

    /** Where the uploaded files are kept (one folder per JVM). */
    public static synchronized File dir() throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("share-server").toFile();
            dir.deleteOnExit();
        }
        return dir;
    }

    /** The file part of a multipart/form-data body is stored under its file name. */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            read.write(buffer, 0, n);
        }
        byte[] body = read.toByteArray();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = type == null ? -1 : type.indexOf("boundary=");
        int name = text.indexOf("filename=\"");
        int start = text.indexOf("\r\n\r\n", Math.max(name, 0));
        if (!"POST".equals(exchange.getRequestMethod()) || at < 0 || name < 0 || start < 0) {
            answer(exchange, 400, "{\"error\":\"no file\"}");
            return;
        }
        String fileName = new File(text.substring(name + 10, text.indexOf('"', name + 10))).getName();
        int end = text.indexOf("\r\n--" + type.substring(at + 9).replace("\"", ""), start + 4);
        File file = new File(dir(), fileName);
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.copyOfRange(body, start + 4, end < 0 ? body.length : end));
        answer(exchange, 200, "{\"link\":\"/files/" + fileName + "\"}");
    }

    /** GET /files/NAME: the uploaded file, or 404. */
    private void file(HttpExchange exchange) throws IOException {
        File file = new File(dir(), new File(exchange.getRequestURI().getPath().substring(7)).getName());
        if (!file.isFile()) {
            answer(exchange, 404, "{\"error\":\"no file\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
