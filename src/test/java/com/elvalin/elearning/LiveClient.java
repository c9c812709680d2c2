package com.elvalin.elearning;

import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.BindException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import standin.LiveServer;

/**
 * A second classroom participant for the live-class tests: a Socket.IO client that joins a room of the live-class
 * stand-in the way the app's SocketRoom does (join with role "p", then a connectPeer to the room, and a connectPeer
 * to each newcomer), and keeps every "message" it receives.
 */
public class LiveClient {

    /**
     * The live-class stand-in on the app's tree-socket port, its host name pointed here (see pom.xml's argLine).
     * The port is fixed by the app: while another test run on this machine holds it, this waits (up to 3 minutes).
     */
    public static LiveServer startServer() throws Exception {
        LiveServer.clientProperties();
        return onFreePort(() -> LiveServer.start(8302));
    }

    /** A stand-in started on a fixed port of the app's, waiting (up to 3 minutes) while another test run holds it. */
    public static <T> T onFreePort(Callable<T> start) throws Exception {
        for (long deadline = System.currentTimeMillis() + 180000; ; Thread.sleep(1000)) {
            try {
                return start.call();
            } catch (Exception e) {
                if (!(e instanceof BindException) || System.currentTimeMillis() > deadline) {
                    throw e;
                }
            }
        }
    }

    /**
     * Gives HTTPS connections a default TLS that trusts the stand-ins' certificate (an earlier test may have fixed it
     * before the trust store was set); returns the one it replaces.
     */
    public static SSLSocketFactory trustStandIns() throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, null, null);
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        return before;
    }

    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    /** This client's socket id and the room's members at its join ({id: role}), once joined. */
    public volatile String id;
    public volatile JSONObject clients;
    private final Set<String> known = ConcurrentHashMap.newKeySet();
    private final Socket socket;
    private final String room, userName;

    public LiveClient(String room, String userName) throws Exception {
        this.room = room;
        this.userName = userName;
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, null, null);
        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        opts.reconnection = false;
        opts.secure = true;
        opts.sslContext = ssl;
        socket = IO.socket("https://" + LiveServer.HOST + ":8302", opts);
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("join", room, "p", (Ack) ack -> {
            clients = ((JSONObject) ack[1]).optJSONObject("clients");
            id = (String) ack[2];
            send(null, "connectPeer", "maxClient", "");
        })).on("message", args -> {
            JSONObject message = (JSONObject) args[0];
            messages.add(message);
            String from = message.optString("from");
            if (known.add(from)) {
                send(from, "connectPeer", "isPresenter", "0");
            }
        });
        socket.connect();
    }

    /** Sends {to?, type, payload}; payload from key/value pairs (connectPeer gets this user's own fields). */
    public void send(String to, String type, Object... keyValues) {
        try {
            JSONObject payload = new JSONObject();
            if (type.equals("connectPeer")) {
                payload.put("username", userName).put("avatar", "").put("treeId", "").put("role", "p").put("code", room);
            }
            for (int i = 0; i < keyValues.length; i += 2) {
                payload.put((String) keyValues[i], keyValues[i + 1]);
            }
            JSONObject message = new JSONObject().put("type", type).put("payload", payload);
            if (to != null) {
                message.put("to", to);
            }
            socket.emit("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a message as it is ({to?, type, roomType?, payload}). */
    public void emit(JSONObject message) {
        socket.emit("message", message);
    }

    /** The last message of this type received ({from, type, payload}), or null. */
    public JSONObject last(String type) {
        JSONObject found = null;
        for (JSONObject message : messages) {
            if (type.equals(message.optString("type"))) {
                found = message;
            }
        }
        return found;
    }

    public void close() {
        socket.close();
    }
}
