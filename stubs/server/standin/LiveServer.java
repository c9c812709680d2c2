/*
 * Stand-in of the live-class signalling server (Socket.IO 1.x / Engine.IO 3, served by netty-socketio over
 * HTTPS/WSS with a self-signed certificate for live-server.example), for tests and the start command.
 * Written from its callers: SocketRoom (tree classroom), WebRtcClient (mesh classroom), SocKetJoinRoomStream
 * and the board's frame sender (screen frames). One instance serves every kind of socket on its port:
 * - on connect: "stunservers" [] and "turnservers" [] (no STUN/TURN server runs here);
 * - "join" (room, role, ack): ack (null, {clients:{id:role}} | "full", myId, role);
 *   "join" (room, ack): ack (null, {clients:{id:{screen,video,audio}}} | "full", myId);
 *   a client is in one room at a time: joining another leaves the first (the old room gets "remove");
 *   the room's size is set by the first broadcast connectPeer whose payload.maxClient is a number > 0;
 * - "message" {to?, ...}: relayed with from = sender id, to that client or to the rest of the sender's room;
 * - "screen" (byte[]): relayed to the rest of the sender's room;
 * - "removeClient" {id} and disconnects: the client leaves its room, which gets "remove" {id};
 * - GET /files/NAME over HTTPS: a file uploaded to the share-server stand-in (ShareServer), as the slideshow
 *   fetches it under ServerPath.LINK_SHARE_PDF (the same host and port as the tree socket).
 * clientProperties() prepares and sets the hosts file and trust store that point the app's host name here.
 */
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LiveServer {

    public static final String HOST = "live-server.example";
    static final String PASSWORD = "standin";
    private static File certDir;

    private final SocketIOServer server;
    private final int port;
    /** room name -> (client id -> role given at join, "" when none) */
    private final Map<String, Map<String, String>> rooms = new HashMap<>();
    private final Map<String, String> roomOf = new HashMap<>();
    private final Map<String, Integer> roomSize = new HashMap<>();

    private LiveServer(int port) throws IOException {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
        config.setPort(port);
        // the app's ports are fixed: a restarted stand-in binds again while closed connections wait (TIME_WAIT)
        config.getSocketConfig().setReuseAddress(true);
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStore(new FileInputStream(new File(certDir(), "live-server.p12")));
        config.setKeyStorePassword(PASSWORD);
        server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(PACKET_HANDLER, "files", new FileRoute());
            }
        });

        server.addConnectListener(client -> {
            client.sendEvent("stunservers", new ArrayList<>());
            client.sendEvent("turnservers", new ArrayList<>());
        });
        server.addDisconnectListener(client -> leave(client.getSessionId().toString()));
        server.addMultiTypeEventListener("join", this::onJoin, String.class, String.class);
        server.addEventListener("message", Map.class, (client, data, ack) -> onMessage(client, data));
        server.addEventListener("screen", byte[].class, (client, data, ack) -> onScreen(client, data));
        server.addEventListener("removeClient", Map.class, (client, data, ack) -> leave(String.valueOf(data.get("id"))));
    }

    /** GET /files/NAME: the file from ShareServer.dir(), or 404; other requests go on to Socket.IO. */
    private static class FileRoute extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (!(msg instanceof FullHttpRequest) || !((FullHttpRequest) msg).uri().startsWith("/files/")) {
                ctx.fireChannelRead(msg);
                return;
            }
            String path = new QueryStringDecoder(((FullHttpRequest) msg).uri()).path();
            ((FullHttpRequest) msg).release();
            File file = new File(ShareServer.dir(), new File(path.substring(7)).getName());
            FullHttpResponse response = file.isFile()
                    ? new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                    Unpooled.wrappedBuffer(Files.readAllBytes(file.toPath())))
                    : new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND);
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/pdf");
            response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    /** Starts a stand-in on 127.0.0.1:port (0 = any free port). */
    public static LiveServer start(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = s.getLocalPort();
            }
        }
        LiveServer live = new LiveServer(port);
        live.server.start();
        return live;
    }

    public int port() {
        return port;
    }

    /** The address as the app builds it: R.string.host + ":" + port. */
    public String url() {
        return "https://" + HOST + ":" + port;
    }

    public void stop() {
        server.stop();
    }

    private void onJoin(SocketIOClient client, MultiTypeArgs args, AckRequest ack) {
        String room = args.size() > 0 ? (String) args.get(0) : null;
        String role = args.size() > 1 ? (String) args.get(1) : null;
        String id = client.getSessionId().toString();
        Map<String, Object> clients = new LinkedHashMap<>();
        synchronized (this) {
            leave(id);
            Map<String, String> members = rooms.get(room);
            if (members == null) {
                members = new LinkedHashMap<>();
                rooms.put(room, members);
            }
            Integer size = roomSize.get(room);
            if (size != null && members.size() >= size) {
                if (members.isEmpty()) {
                    rooms.remove(room);
                }
                ack.sendAckData(null, "full");
                return;
            }
            for (Map.Entry<String, String> member : members.entrySet()) {
                if (role != null) {
                    clients.put(member.getKey(), member.getValue());
                } else {
                    Map<String, Object> resources = new LinkedHashMap<>();
                    resources.put("screen", false);
                    resources.put("video", true);
                    resources.put("audio", true);
                    clients.put(member.getKey(), resources);
                }
            }
            members.put(id, role == null ? "" : role);
            roomOf.put(id, room);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("clients", clients);
        if (role != null) {
            ack.sendAckData(null, answer, id, role);
        } else {
            ack.sendAckData(null, answer, id);
        }
    }

    @SuppressWarnings("unchecked")
    private void onMessage(SocketIOClient client, Map<String, Object> data) {
        String id = client.getSessionId().toString();
        data.put("from", id);
        Object to = data.get("to");
        if (to != null) {
            SocketIOClient target = client(String.valueOf(to));
            if (target != null) {
                target.sendEvent("message", data);
            }
            return;
        }
        Object payload = data.get("payload");
        if ("connectPeer".equals(data.get("type")) && payload instanceof Map) {
            setSizeOnce(id, ((Map<String, Object>) payload).get("maxClient"));
        }
        for (SocketIOClient other : others(id)) {
            other.sendEvent("message", data);
        }
    }

    private synchronized void setSizeOnce(String id, Object maxClient) {
        String room = roomOf.get(id);
        if (room == null || roomSize.containsKey(room) || maxClient == null) {
            return;
        }
        try {
            int size = Integer.parseInt(String.valueOf(maxClient).trim());
            if (size > 0) {
                roomSize.put(room, size);
            }
        } catch (NumberFormatException e) {
            // no size: the room stays unlimited
        }
    }

    private void onScreen(SocketIOClient client, byte[] frame) {
        for (SocketIOClient other : others(client.getSessionId().toString())) {
            other.sendEvent("screen", (Object) frame);
        }
    }

    /** Takes the client out of its room and tells the rest of the room: "remove" {id}. */
    private void leave(String id) {
        List<SocketIOClient> rest;
        synchronized (this) {
            rest = others(id);
            String room = roomOf.remove(id);
            if (room == null) {
                return;
            }
            Map<String, String> members = rooms.get(room);
            members.remove(id);
            if (members.isEmpty()) {
                rooms.remove(room);
                roomSize.remove(room);
            }
        }
        Map<String, Object> removed = new LinkedHashMap<>();
        removed.put("id", id);
        for (SocketIOClient other : rest) {
            other.sendEvent("remove", removed);
        }
    }

    /** The connected clients in the same room as id, id left out. */
    private synchronized List<SocketIOClient> others(String id) {
        List<SocketIOClient> list = new ArrayList<>();
        String room = roomOf.get(id);
        if (room == null) {
            return list;
        }
        for (String member : rooms.get(room).keySet()) {
            SocketIOClient other = member.equals(id) ? null : client(member);
            if (other != null) {
                list.add(other);
            }
        }
        return list;
    }

    private SocketIOClient client(String id) {
        try {
            return server.getClient(UUID.fromString(id));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The self-signed key store of HOST (and localhost and LearnServer's names), stubs/live-server.p12, copied once per JVM
     * into a temporary folder beside a trust store holding its certificate; the app ships that certificate as its asset
     * kurento_tree_base64.cer. Made with keytool -genkeypair -alias live-server -keyalg RSA -keysize 2048 -startdate 2020/01/01
     * -validity 36500 -dname CN=live-server.example -ext SAN=dns:live-server.example,dns:localhost,dns:elearning.example,
     * dns:elearning-server.example -storetype PKCS12 -keystore stubs/live-server.p12 -storepass standin -keypass standin;
     * the asset is its keytool -exportcert -rfc -alias live-server.
     */
    public static synchronized File certDir() throws IOException {
        if (certDir != null) {
            return certDir;
        }
        File dir = Files.createTempDirectory("live-server").toFile();
        File keyStore = new File(dir, "live-server.p12");
        for (File file : new File[]{dir, keyStore, new File(dir, "truststore.p12")}) {
            file.deleteOnExit();
        }
        Files.copy(new File(LmsServer.STUBS, "live-server.p12").toPath(), keyStore.toPath());
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            Certificate certificate = keys.getCertificate("live-server");
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("live-server", certificate);
            try (OutputStream out = new FileOutputStream(new File(dir, "truststore.p12"))) {
                trust.store(out, PASSWORD.toCharArray());
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        certDir = dir;
        return dir;
    }

    /**
     * Points this JVM's look-ups of localhost, HOST and the extra names at the loopback address through a hosts
     * file, and makes it trust the stand-in's certificate: sets jdk.net.hosts.file (unless already set; the file
     * is then written at that path), javax.net.ssl.trustStore, javax.net.ssl.trustStorePassword and
     * javax.net.ssl.trustStoreType, and returns them (e.g. for another JVM's command line).
     * The JVM reads jdk.net.hosts.file once, when InetAddress starts (any socket, server or name look-up does
     * that): call this before any of them, or give -Djdk.net.hosts.file=FILE on the command line. The file
     * itself is read at each look-up.
     */
    public static Map<String, String> clientProperties(String... moreHosts) throws IOException {
        File dir = certDir();
        String set = System.getProperty("jdk.net.hosts.file");
        File hosts = set != null ? new File(set) : new File(dir, "hosts");
        if (set == null) {
            System.setProperty("jdk.net.hosts.file", hosts.getAbsolutePath());
            hosts.deleteOnExit();
        }
        // InetAddress may start only now, after the property is set
        StringBuilder line = new StringBuilder(InetAddress.getLoopbackAddress().getHostAddress())
                .append(" localhost ").append(HOST);
        for (String host : moreHosts) {
            line.append(' ').append(host);
        }
        if (hosts.getParentFile() != null) {
            hosts.getParentFile().mkdirs();
        }
        Files.write(hosts.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8));
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("jdk.net.hosts.file", hosts.getAbsolutePath());
        properties.put("javax.net.ssl.trustStore", new File(dir, "truststore.p12").getAbsolutePath());
        properties.put("javax.net.ssl.trustStorePassword", PASSWORD);
        properties.put("javax.net.ssl.trustStoreType", "PKCS12");
        for (Map.Entry<String, String> property : properties.entrySet()) {
            System.setProperty(property.getKey(), property.getValue());
        }
        return properties;
    }

    /**
     * Starts the stand-in alone: java standin.LiveServer [treePort [streamPort]] (default 8302 and 8432, the
     * app's R.string.port_socket_tree and port_stream) and the file share (ShareServer) on 8301, and prints the system properties an app JVM needs.
     */
    public static void main(String[] args) throws Exception {
        LiveServer tree = start(args.length > 0 ? Integer.parseInt(args[0]) : 8302);
        LiveServer stream = start(args.length > 1 ? Integer.parseInt(args[1]) : 8432);
        ShareServer.start(8301);
        System.out.println("live-class stand-in at " + tree.url() + " and " + stream.url() + ", file share on 8301");
        for (Map.Entry<String, String> property : clientProperties().entrySet()) {
            System.out.println("-D" + property.getKey() + "=" + property.getValue());
        }
        // Ion's HTTPS on this JDK (see pom.xml's argLine)
        System.out.println("--add-opens java.base/javax.net.ssl=ALL-UNNAMED -Djdk.tls.client.protocols=TLSv1.2");
    }
}
