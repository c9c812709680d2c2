package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.drawboar;

import static com.elvalin.elearning.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity.VirtualClassActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.SocKetJoinRoomStream;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLContext;

/** The master's board: its canvas goes to the room as screen frames, on the stream socket. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class BoardActivityTest {
    private BoardRoom room;
    private Socket viewer;

    @Before
    public void setUp() throws Exception {
        room = new BoardRoom();
    }

    @After
    public void tearDown() {
        if (viewer != null) {
            viewer.close();
        }
        room.close();
    }

    @Test
    public void mastersBoardIsStreamedToTheRoom() throws Exception {
        VirtualClassActivity master = room.open(true);
        master.findViewById(R.id.btnBoard).performClick();
        Intent intent = shadowOf(master).peekNextStartedActivity();
        BoardActivity board = room.started(BoardActivity.class, master).get();
        assertEquals(room.appId, board.getIntent().getStringExtra("KEY_MYID"));
        String streamRoom = room.next("screenSharingOn").getJSONObject("payload").getString("room");
        assertEquals(room.appId, streamRoom);

        // a participant joins the frame room (as SocKetJoinRoomStream does) and is announced as a viewer
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, null, null);
        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        opts.sslContext = ssl;
        viewer = IO.socket("https://live-server.example:8432", opts);
        AtomicBoolean joined = new AtomicBoolean();
        AtomicReference<byte[]> frame = new AtomicReference<>();
        viewer.on("screen", args -> frame.set((byte[]) args[0]));
        viewer.on(Socket.EVENT_CONNECT, args -> viewer.emit("join", streamRoom, (Ack) ack -> joined.set(true)));
        viewer.connect();
        waitFor(joined::get);
        room.send("readyForView", new JSONObject().put("treeId", room.peerId).put("role", "p"));
        waitFor(() -> frame.get() != null && frame.get().length > 0);

        // a frame socket moved from another room to the board's reports the frames (one sent for the next viewer) under the board's room
        AtomicReference<String> frameRoom = new AtomicReference<>();
        SocKetJoinRoomStream moved = new SocKetJoinRoomStream("old-room", "https://live-server.example:8432", board, (data, roomStream) -> frameRoom.set(roomStream));
        Socket movedSocket = moved.getSocket();
        waitFor(movedSocket::connected);
        Thread.sleep(1000); // its first join is made on connect
        moved.changeRoon(streamRoom);
        Thread.sleep(1000);
        room.send("readyForView", new JSONObject().put("treeId", room.peerId).put("role", "p"));
        waitFor(() -> streamRoom.equals(frameRoom.get()));
        moved.disConnect();

        // a line width set while erasing is the pen's width once the eraser is off
        board.onItemOptionClick(2);
        board.onItemOptionClick(7);
        Dialog width = ShadowDialog.getLatestDialog();
        ((NumberPicker) width.findViewById(R.id.numberPicker1)).setValue(12);
        width.findViewById(R.id.button1).performClick();
        board.onItemOptionClick(2);
        assertEquals(12f, board.getCanvas().getPaintStrokeWidth(), 0f);

        // a second back (a quick double press) leaves as the first did
        board.onBackPressed();
        board.onBackPressed();
        shadowOf(master).receiveResult(intent, Activity.RESULT_CANCELED, null);
        room.next("screenSharingOff");
    }
}
