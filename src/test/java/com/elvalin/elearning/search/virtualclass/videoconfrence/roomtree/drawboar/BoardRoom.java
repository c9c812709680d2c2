package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.drawboar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvalin.elearning.LiveClient;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity.VirtualClassActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.SaveShareReferent;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import standin.LiveServer;
import standin.ShareServer;

/** The board tests' classroom: the live stand-ins on the app's ports, the app's classroom, and the other side as a Socket.IO client. */
class BoardRoom {
    static final String ROOM = "SAFETY-101";

    private final LiveServer tree;
    private final LiveServer stream;
    private final ShareServer share;
    private final SSLSocketFactory defaultTls;
    ActivityController<VirtualClassActivity> classroom;
    /** The other side of the room (the test drives it as SocketRoom would). */
    Socket peer;
    String peerId;
    /** The app's socket id in the room. */
    String appId;
    final List<JSONObject> messages = new CopyOnWriteArrayList<>();

    /** The app's ports are fixed: another run on this machine may hold them for a while, so this waits for them. */
    BoardRoom() throws Exception {
        LiveServer.clientProperties();
        defaultTls = LiveClient.trustStandIns();
        long deadline = System.currentTimeMillis() + 300000;
        LiveServer[] live = new LiveServer[2];
        ShareServer files = null;
        while (true) {
            try {
                live[0] = LiveServer.start(8302);
                live[1] = LiveServer.start(8432);
                files = ShareServer.start(8301);
                break;
            } catch (Exception busy) {
                for (LiveServer server : live) {
                    if (server != null) {
                        server.stop();
                    }
                }
                live[0] = live[1] = null;
                if (System.currentTimeMillis() > deadline) {
                    throw busy;
                }
                Thread.sleep(2000);
            }
        }
        tree = live[0];
        stream = live[1];
        share = files;
    }

    /** Opens the app's classroom as the master or a participant, then joins the peer with the other role. */
    VirtualClassActivity open(boolean master) throws Exception {
        Activity any = Robolectric.buildActivity(Activity.class).get();
        SaveShareReferent.saveString("KEY_ROONAME", ROOM, any);
        SaveShareReferent.saveString("KEY_USERNAME", master ? "hoa.nguyen" : "minh.tran", any);
        Intent intent = new Intent().putExtra("IS_MASTER", master).putExtra("MAX_CLIENT", "10");
        classroom = Robolectric.buildActivity(VirtualClassActivity.class, intent).setup();
        peer = join(master ? "p" : "m", master ? "minh.tran" : "hoa.nguyen");
        appId = next("connectPeer").getString("from");
        return classroom.get();
    }

    private Socket join(final String role, final String name) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, null, null);
        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        opts.secure = true;
        opts.sslContext = ssl;
        final Socket socket = IO.socket(tree.url(), opts);
        final CountDownLatch joined = new CountDownLatch(1);
        socket.on("message", args -> messages.add((JSONObject) args[0]));
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("join", ROOM, role, (Ack) ack -> {
            peerId = (String) ack[2];
            joined.countDown();
        }));
        socket.connect();
        if (!joined.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("peer did not join");
        }
        socket.emit("message", new JSONObject().put("type", "connectPeer").put("payload", new JSONObject().put("username", name).put("avatar", "").put("treeId", "")
                .put("role", role).put("maxClient", "10").put("code", ROOM)));
        return socket;
    }

    /** A room message from the peer to the rest of the room. */
    void send(String type, JSONObject payload) throws Exception {
        peer.emit("message", new JSONObject().put("type", type).put("payload", payload));
    }

    /** The first message of that type the peer has not yet taken, waiting for it (the main looper runs meanwhile). */
    JSONObject next(String type) throws Exception {
        JSONObject[] found = new JSONObject[1];
        TestSupport.waitFor(() -> {
            for (JSONObject message : messages) {
                if (message.getString("type").equals(type)) {
                    messages.remove(message);
                    found[0] = message;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The screen the classroom started last, built and shown. */
    <T extends Activity> ActivityController<T> started(Class<T> screen, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("not started: " + screen.getSimpleName() + " (" + intent + ")");
        }
        return Robolectric.buildActivity(screen, intent).setup();
    }

    void close() {
        if (peer != null) {
            peer.close();
        }
        if (classroom != null) {
            classroom.pause().stop().destroy();
        }
        tree.stop();
        stream.stop();
        share.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
    }
}
