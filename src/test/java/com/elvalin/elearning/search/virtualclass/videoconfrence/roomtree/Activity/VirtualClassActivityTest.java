/*
 * Runs the classroom activity against a local live signalling server and a file share server, with
 * a second LiveClient acting as the student. setUp starts both servers and makes HTTPS trust their
 * certificates. It keeps the previous default socket factory so tearDown can restore it after
 * closing the activity, the student and the servers. The long test walks one session in order: the
 * peers see each other, chat both ways, share and download a file, raise and grant a hand, run a
 * poll, kick the student out, and list a file from a peer in another room. The second test drives
 * the mesh WebRtcClient directly, with proxy listeners that record which callbacks fire.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalin.elearning.LiveClient;
import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.search.virtualclass.videoconfrence.adapter.UserOnlineAdapter;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.SockEventListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.object.UserOnlineObj;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjInforClient;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.SocketRoom;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.SaveShareReferent;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.PeerConnectionParameters;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.WebRtcClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standin.LiveServer;
import standin.ShareServer;

@RunWith(RobolectricTestRunner.class)
// Conscrypt keeps the first default trust manager made in its sandbox, before the stand-in's trust store was set;
// the JDK's own TLS reads javax.net.ssl.trustStore again when it changes
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VirtualClassActivityTest {

    /**
     * The same room name is saved for the master and used by the student's client, so both join
     * one room.
     */
    private static final String ROOM = "room-hoa-group";
    private LiveServer live;
    private ShareServer share;
    private SSLSocketFactory defaultTls;
    private LiveClient student;
    /**
     * Kept so tearDown can pause, stop and destroy the activity; it stays null in the test that
     * builds no activity.
     */
    private ActivityController<VirtualClassActivity> controller;

    @Before
    public void setUp() throws Exception {
        live = LiveClient.startServer();
        // The returned factory is the default in force before the servers' certificates were
        // trusted; tearDown puts it back.
        defaultTls = LiveClient.trustStandIns();
        share = LiveClient.onFreePort(() -> ShareServer.start(8301));
    }

    @After
    public void tearDown() {
        // The activity and the student are closed before the live server stops. The default TLS
        // factory is restored last, so the next test starts from the JDK's own factory.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (student != null) {
            student.close();
        }
        live.stop();
        // Null when setUp failed before the share server was started.
        if (share != null) {
            share.stop();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
    }

    /** Every text shown in a view and its children, e.g. a chat row "minh.tran: Chào cô". */
    static String texts(View view) {
        // A TextView gives its text. A ViewGroup joins its children's texts recursively, each
        // followed by a space, then trims the result and collapses runs of whitespace. Any other
        // view gives "". For example, children "A:", "" and "Hi" give "A:  Hi ", which becomes "A:
        // Hi".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
        }
        return all.toString().trim().replaceAll("\\s+", " ");
    }

    /** The picture a row shows once bound again (as when recycled) after showing another avatar. */
    private static int avatarOnRebind(android.widget.Adapter adapter, ViewGroup list) {
        // Binds row 0 fresh, then puts a 4x4 bitmap in its avatar as if the row had shown another
        // user. It binds the same row again and returns the resource id the avatar was last loaded
        // from. A row whose picture is not set again on rebind keeps the bitmap and fails a
        // default_image check.
        View row = adapter.getView(0, null, list);
        ((ImageView) row.findViewById(R.id.imvAvatar)).setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        adapter.getView(0, row, list);
        return shadowOf(((ImageView) row.findViewById(R.id.imvAvatar)).getDrawable()).getCreatedFromResId();
    }

    private String lastRow(RecyclerView messages) {
        // Idles so newly added rows are laid out; if the last row is still not laid out, the
        // method returns "" and the waiting condition simply tries again.
        TestSupport.idleFor(100);
        RecyclerView.ViewHolder row = messages.findViewHolderForAdapterPosition(messages.getAdapter().getItemCount() - 1);
        return row == null ? "" : texts(row.itemView);
    }

    /** The master (hoa.nguyen, in the app) and a student (minh.tran, a second client) in one room. */
    @Test
    @SuppressWarnings("unchecked")
    public void masterMeetsStudentChatsTakesHandRunsPollAndKicksOut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualClassActivity.class)
                .putExtra("IS_MASTER", true).putExtra("MAX_CLIENT", "10");
        controller = Robolectric.buildActivity(VirtualClassActivity.class, intent);
        VirtualClassActivity master = controller.get();
        // The room and user name are saved after the activity object exists but before setup(), so
        // its creation already reads them from preferences.
        SaveShareReferent.saveString("KEY_ROONAME", ROOM, master);
        SaveShareReferent.saveString("KEY_USERNAME", "hoa.nguyen", master);
        controller.setup();
        ListView clients = master.findViewById(R.id.lvClient);
        RecyclerView messages = master.findViewById(R.id.rcMessage);

        // each sees the other
        student = new LiveClient(ROOM, "minh.tran");
        // Waits on both sides: the master lists exactly one client, and the student has received
        // the master's connectPeer.
        TestSupport.waitFor(() -> clients.getAdapter().getCount() == 1 && student.last("connectPeer") != null);
        TestSupport.idleFor(100);
        assertEquals("minh.tran", ((TextView) clients.getChildAt(0).findViewById(R.id.tvUserName)).getText().toString());
        JSONObject masterPeer = student.last("connectPeer");
        assertEquals("hoa.nguyen", masterPeer.getJSONObject("payload").getString("username"));
        assertEquals("m", masterPeer.getJSONObject("payload").getString("role"));
        // The master's peer id is taken from the connectPeer sender and used later to address the
        // master directly.
        String masterId = masterPeer.getString("from");
        // rows of users without an avatar show the default picture
        assertEquals(R.drawable.default_image, avatarOnRebind(clients.getAdapter(), clients));
        UserOnlineObj stream = new UserOnlineObj();
        stream.setNickName("minh.tran");
        // A new adapter, whose user has a nickname but no avatar, must also show the default
        // picture on rebind.
        assertEquals(R.drawable.default_image, avatarOnRebind(new UserOnlineAdapter(Collections.singletonList(stream), master, master), clients));
        // marking the student ready for view sets that flag, not the presenter one
        SocketRoom room = ReflectionHelpers.getField(master, "socketRoom");
        room.setUserIsReadyForView(student.id, true);
        ObjInforClient shown = ((Map<String, ObjInforClient>) ReflectionHelpers.getField(room, "inforClients")).get(student.id);
        assertTrue(shown.isReadyForView());
        assertFalse(shown.isPresenter());

        // chat both ways
        ((EditText) master.findViewById(R.id.edtMessage)).setText("Chào cả lớp");
        master.findViewById(R.id.btnSend).performClick();
        TestSupport.waitFor(() -> student.last("text") != null);
        assertEquals("Chào cả lớp", student.last("text").getJSONObject("payload").getString("message"));
        // After the target and message type, send() takes key and value pairs that make up the
        // payload.
        student.send(null, "text", "message", "Chào cô", "username", "minh.tran");
        TestSupport.waitFor(() -> lastRow(messages).equals("minh.tran: Chào cô"));

        // the student shares a file by the relative link the share server gives; the master downloads it
        byte[] map = Files.readAllBytes(new File("stubs/uploads/exit-map.png").toPath());
        Files.write(new File(ShareServer.dir(), "exit-map.png").toPath(), map);
        student.send(null, "sendFile", "name", "exit-map.png", "link", "/files/exit-map.png", "fileSize", String.valueOf(map.length));
        TestSupport.waitFor(() -> lastRow(messages).startsWith("exit-map.png"));
        // The first click downloads the file. The row then ends with the finish text, and the
        // saved copy must match the source byte for byte.
        messages.findViewHolderForAdapterPosition(messages.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.llDownload).performClick();
        TestSupport.waitFor(() -> lastRow(messages).equals("exit-map.png " + master.getString(R.string.finish_download)));
        assertArrayEquals(map, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "TriNamFiles/exit-map.png").toPath()));
        // A second click on the downloaded row opens the file, and the started intent carries its
        // image type.
        messages.findViewHolderForAdapterPosition(messages.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.llDownload).performClick();
        assertEquals("image/png", shadowOf(master).getNextStartedActivity().getType());

        // the student raises a hand five times; the master sees it and gives the floor, which clears every raised hand
        int rows = messages.getAdapter().getItemCount();
        for (int i = 0; i < 5; i++) {
            student.send(null, "wantToSpeak", "treeId", student.id);
        }
        String hand = "minh.tran: " + master.getString(R.string.message_want_speak);
        TestSupport.waitFor(() -> messages.getAdapter().getItemCount() == rows + 5 && lastRow(messages).equals(hand));
        messages.findViewHolderForAdapterPosition(messages.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.layout_message).performClick();
        TestSupport.waitFor(() -> student.last("acceptSpeak") != null);
        assertEquals(student.id, student.last("acceptSpeak").getJSONObject("payload").getString("peerId"));
        assertEquals(rows, messages.getAdapter().getItemCount());

        // the master starts a Yes|No poll, the student answers Yes, the master closes it
        master.findViewById(R.id.btnPoll).performClick();
        Dialog poll = ShadowDialog.getLatestDialog();
        // Picks the first poll option and confirms; the student receives a startpoll from the
        // master's peer id with the options "Yes|No".
        poll.findViewById(R.id.rb1).performClick();
        poll.findViewById(R.id.tvConfirm).performClick();
        TestSupport.waitFor(() -> student.last("startpoll") != null);
        JSONObject started = student.last("startpoll");
        assertEquals("Yes|No", started.getJSONObject("payload").getString("poll"));
        assertEquals(masterId, started.getString("from"));
        // The answer is sent straight to the master with the poll id. The chat line sent after it
        // from the same client gives the answer time to arrive before the poll is closed.
        student.send(masterId, "text", "pollId", started.getJSONObject("payload").getString("pollId"), "answer", "Yes");
        student.send(null, "text", "message", "Em chọn Yes", "username", "minh.tran");
        TestSupport.waitFor(() -> lastRow(messages).equals("minh.tran: Em chọn Yes"));
        poll.findViewById(R.id.tvResult).performClick();
        TestSupport.waitFor(() -> student.last("closepoll") != null);
        // The close message carries the tally joined by "|", while the chat row shows the same
        // tally with spaces once texts() joins its views.
        assertEquals("Yes: 1|No: 0", student.last("closepoll").getJSONObject("payload").getString("poll"));
        assertEquals("hoa.nguyen: Yes: 1 No: 0", lastRow(messages));
        // bound again (as when recycled), the poll row shows its options once
        RecyclerView.ViewHolder pollRow = messages.findViewHolderForAdapterPosition(messages.getAdapter().getItemCount() - 1);
        // Binding the same holder again must not add the options a second time, so its text stays
        // the same.
        messages.getAdapter().onBindViewHolder(pollRow, messages.getAdapter().getItemCount() - 1);
        assertEquals("hoa.nguyen: Yes: 1 No: 0", texts(pollRow.itemView));

        // the master kicks the student out; the student leaves and drops off the master's list
        clients.getChildAt(0).findViewById(R.id.imvMore).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.llKickout).performClick();
        TestSupport.waitFor(() -> student.last("kickout") != null);
        assertEquals(student.id, student.last("kickout").getJSONObject("payload").getString("peerId"));
        // The student leaves by closing its own client; the master's list then empties while the
        // master stays open.
        student.close();
        TestSupport.waitFor(() -> clients.getAdapter().getCount() == 0);
        assertTrue(!master.isFinishing());

        // a file shared by a peer whose connectPeer has not come yet (here one of another room) is still listed
        student = new LiveClient("room-other", "lan.pham");
        TestSupport.waitFor(() -> student.id != null);
        student.send(masterId, "sendFile", "name", "notes.txt", "link", "/files/notes.txt", "fileSize", "5");
        TestSupport.waitFor(() -> lastRow(messages).startsWith("notes.txt"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        });
    }

    /** The mesh classroom's client (WebRtcClient) takes a file offer of name and size, and answers a screen-share offer. */
    @Test
    public void meshClientTakesFileOfferAndAnswersScreenOffer() throws Exception {
        // A copy-on-write list, because callbacks arrive on client threads while the test polls
        // contains().
        List<String> calls = new CopyOnWriteArrayList<>();
        // Both listener interfaces are recorders writing into one list, and the client connects to
        // the live server on port 8302.
        WebRtcClient mesh = new WebRtcClient(Robolectric.setupActivity(Activity.class), recorder(WebRtcClient.RtcListener.class, calls), null,
                "https://" + LiveServer.HOST + ":8302", null, new PeerConnectionParameters(false, 0, 0, 0, false), "hoa.nguyen", ROOM, "",
                recorder(SockEventListener.class, calls));
        TestSupport.waitFor(() -> mesh.getMyId() != null); // joined first: it has no camera stream to offer (start is not called)
        student = new LiveClient(ROOM, "minh.tran");
        TestSupport.waitFor(() -> student.id != null);
        // The file offer holds only a name and a size, with no link; it must still reach the
        // onNewShareFile callback.
        student.send(mesh.getMyId(), "sendFile", "name", "notes.txt", "fileSize", "5");
        TestSupport.waitFor(() -> calls.contains("onNewShareFile"));
        // A raw screen-share offer with a minimal SDP is sent straight to the mesh client, which
        // must answer it.
        student.emit(new JSONObject().put("to", mesh.getMyId()).put("type", "offer").put("roomType", "screen")
                .put("payload", new JSONObject().put("type", "offer").put("sdp", "v=0\r\n")));
        TestSupport.waitFor(() -> student.last("answer") != null);
        // Closes the mesh client's connection, since tearDown knows nothing of this client.
        mesh.getClient().close();
    }
}
