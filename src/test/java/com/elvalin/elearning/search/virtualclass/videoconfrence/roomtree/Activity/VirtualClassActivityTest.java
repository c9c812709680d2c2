package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalin.elearning.LiveClient;
import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.SaveShareReferent;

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

import java.io.File;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standin.LiveServer;
import standin.ShareServer;

@RunWith(RobolectricTestRunner.class)
// Conscrypt keeps the first default trust manager made in its sandbox, before the stand-in's trust store was set;
// the JDK's own TLS reads javax.net.ssl.trustStore again when it changes
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VirtualClassActivityTest {

    private static final String ROOM = "room-hoa-group";
    private LiveServer live;
    private ShareServer share;
    private SSLSocketFactory defaultTls;
    private LiveClient student;
    private ActivityController<VirtualClassActivity> controller;

    @Before
    public void setUp() throws Exception {
        live = LiveClient.startServer();
        defaultTls = LiveClient.trustStandIns();
        share = LiveClient.onFreePort(() -> ShareServer.start(8301));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (student != null) {
            student.close();
        }
        live.stop();
        if (share != null) {
            share.stop();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
    }

    /** Every text shown in a view and its children, e.g. a chat row "minh.tran: Chào cô". */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
        }
        return all.toString().trim().replaceAll("\\s+", " ");
    }

    private String lastRow(RecyclerView messages) {
        TestSupport.idleFor(100);
        RecyclerView.ViewHolder row = messages.findViewHolderForAdapterPosition(messages.getAdapter().getItemCount() - 1);
        return row == null ? "" : texts(row.itemView);
    }

    /** The master (hoa.nguyen, in the app) and a student (minh.tran, a second client) in one room. */
    @Test
    public void masterMeetsStudentChatsTakesHandRunsPollAndKicksOut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualClassActivity.class)
                .putExtra("IS_MASTER", true).putExtra("MAX_CLIENT", "10");
        controller = Robolectric.buildActivity(VirtualClassActivity.class, intent);
        VirtualClassActivity master = controller.get();
        SaveShareReferent.saveString("KEY_ROONAME", ROOM, master);
        SaveShareReferent.saveString("KEY_USERNAME", "hoa.nguyen", master);
        controller.setup();
        ListView clients = master.findViewById(R.id.lvClient);
        RecyclerView messages = master.findViewById(R.id.rcMessage);

        // each sees the other
        student = new LiveClient(ROOM, "minh.tran");
        TestSupport.waitFor(() -> clients.getAdapter().getCount() == 1 && student.last("connectPeer") != null);
        TestSupport.idleFor(100);
        assertEquals("minh.tran", ((TextView) clients.getChildAt(0).findViewById(R.id.tvUserName)).getText().toString());
        JSONObject masterPeer = student.last("connectPeer");
        assertEquals("hoa.nguyen", masterPeer.getJSONObject("payload").getString("username"));
        assertEquals("m", masterPeer.getJSONObject("payload").getString("role"));
        String masterId = masterPeer.getString("from");

        // chat both ways
        ((EditText) master.findViewById(R.id.edtMessage)).setText("Chào cả lớp");
        master.findViewById(R.id.btnSend).performClick();
        TestSupport.waitFor(() -> student.last("text") != null);
        assertEquals("Chào cả lớp", student.last("text").getJSONObject("payload").getString("message"));
        student.send(null, "text", "message", "Chào cô", "username", "minh.tran");
        TestSupport.waitFor(() -> lastRow(messages).equals("minh.tran: Chào cô"));

        // the student shares a file by the relative link the share server gives; the master downloads it
        byte[] map = Files.readAllBytes(new File("stubs/uploads/exit-map.png").toPath());
        Files.write(new File(ShareServer.dir(), "exit-map.png").toPath(), map);
        student.send(null, "sendFile", "name", "exit-map.png", "link", "/files/exit-map.png", "fileSize", String.valueOf(map.length));
        TestSupport.waitFor(() -> lastRow(messages).startsWith("exit-map.png"));
        messages.findViewHolderForAdapterPosition(messages.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.llDownload).performClick();
        TestSupport.waitFor(() -> lastRow(messages).equals("exit-map.png " + master.getString(R.string.finish_download)));
        assertArrayEquals(map, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "TriNamFiles/exit-map.png").toPath()));

        // the student raises a hand; the master sees it and gives the floor
        student.send(null, "wantToSpeak", "treeId", student.id);
        String hand = "minh.tran: " + master.getString(R.string.message_want_speak);
        TestSupport.waitFor(() -> lastRow(messages).equals(hand));
        messages.findViewHolderForAdapterPosition(messages.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.layout_message).performClick();
        TestSupport.waitFor(() -> student.last("acceptSpeak") != null);
        assertEquals(student.id, student.last("acceptSpeak").getJSONObject("payload").getString("peerId"));

        // the master starts a Yes|No poll, the student answers Yes, the master closes it
        master.findViewById(R.id.btnPoll).performClick();
        Dialog poll = ShadowDialog.getLatestDialog();
        poll.findViewById(R.id.rb1).performClick();
        poll.findViewById(R.id.tvConfirm).performClick();
        TestSupport.waitFor(() -> student.last("startpoll") != null);
        JSONObject started = student.last("startpoll");
        assertEquals("Yes|No", started.getJSONObject("payload").getString("poll"));
        assertEquals(masterId, started.getString("from"));
        student.send(masterId, "text", "pollId", started.getJSONObject("payload").getString("pollId"), "answer", "Yes");
        student.send(null, "text", "message", "Em chọn Yes", "username", "minh.tran");
        TestSupport.waitFor(() -> lastRow(messages).equals("minh.tran: Em chọn Yes"));
        poll.findViewById(R.id.tvResult).performClick();
        TestSupport.waitFor(() -> student.last("closepoll") != null);
        assertEquals("Yes: 1|No: 0", student.last("closepoll").getJSONObject("payload").getString("poll"));
        assertEquals("hoa.nguyen: Yes: 1 No: 0", lastRow(messages));

        // the master kicks the student out; the student leaves and drops off the master's list
        clients.getChildAt(0).findViewById(R.id.imvMore).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.llKickout).performClick();
        TestSupport.waitFor(() -> student.last("kickout") != null);
        assertEquals(student.id, student.last("kickout").getJSONObject("payload").getString("peerId"));
        student.close();
        TestSupport.waitFor(() -> clients.getAdapter().getCount() == 0);
        assertTrue(!master.isFinishing());
    }
}
