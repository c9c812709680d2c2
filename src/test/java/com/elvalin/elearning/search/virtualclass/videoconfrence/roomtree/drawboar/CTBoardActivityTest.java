package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.drawboar;

import static com.elvalin.elearning.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity.VirtualClassActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The shared board: the master's strokes go to the room, and a participant given the word draws on it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class CTBoardActivityTest {
    private BoardRoom room;

    @Before
    public void setUp() throws Exception {
        room = new BoardRoom();
    }

    @After
    public void tearDown() {
        room.close();
    }

    private CTBoardActivity openMastersBoard() throws Exception {
        VirtualClassActivity master = room.open(true);
        master.findViewById(R.id.btnCBoard).performClick();
        CTBoardActivity board = room.started(CTBoardActivity.class, master).get();
        assertEquals("1", board.getIntent().getStringExtra("IS_MASTER"));
        assertTrue(room.next("cboardOn").getJSONObject("payload").getString("size").matches("\\d+,\\d+"));
        return board;
    }

    @Test
    public void masterStrokeUndoRedoAndClearReachTheRoom() throws Exception {
        CTBoardActivity board = openMastersBoard();
        CanvasView canvas = board.getCanvas();
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 60, 0));

        JSONObject stroke = room.next("cboardDrawing").getJSONObject("payload");
        assertEquals("pen", stroke.getString("drawTool"));
        assertEquals(3, stroke.getJSONArray("path").length());
        assertEquals(canvas.getWidthDraw() + "," + canvas.getHeightDraw(), stroke.getString("size"));

        board.findViewById(R.id.btnUndo).performClick();
        room.next("cboardDrawingUndo");
        board.findViewById(R.id.btnRedo).performClick();
        room.next("cboardDrawingRedo");
        board.findViewById(R.id.btnClear).performClick();
        room.next("cboardDrawingClear");

        board.onConfirmAlert();
        room.next("cboardOff");
    }

    @Test
    public void participantGivenTheWordDrawsOnTheMastersBoard() throws Exception {
        CTBoardActivity board = openMastersBoard();
        room.send("wantToSpeak", new JSONObject().put("treeId", room.peerId));
        ListView requests = board.findViewById(R.id.lvWantSpeak);
        waitFor(() -> requests.getAdapter().getCount() == 1);

        requests.getAdapter().getView(0, null, requests).findViewById(R.id.tvUserName).performClick();
        assertEquals(room.peerId, room.next("acceptSpeak").getJSONObject("payload").getString("peerId"));

        int before = board.getCanvas().getPathLists().size();
        room.send("cboardDrawing", new JSONObject().put("drawTool", "pen").put("lineColor", "#FF0000")
                .put("lineWidth", "4").put("size", "1000,500").put("firstPoint", "10,10").put("lastPoint", "30,30")
                .put("path", new JSONArray().put("10,10").put("20,20").put("30,30")));
        waitFor(() -> board.getCanvas().getPathLists().size() == before + 1);
        assertEquals("minh.tran", ((TextView) board.findViewById(R.id.tvUserDraw)).getText().toString());
    }
}
