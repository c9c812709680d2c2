/*
 * Opens TestActivity with a user, a master and a room name, and checks that it hands over to
 * VirtualClassActivity as master. It then joins the same room with a LiveClient as a second user
 * and reads the peer message that client receives. setUp starts the live server. tearDown closes
 * the classroom, then the client, then the server, and skips whichever the test never reached.
 */
package com.elvalin.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity.VirtualClassActivity;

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

import standin.LiveServer;

@RunWith(RobolectricTestRunner.class)
// Conscrypt keeps the first default trust manager made in its sandbox, before the stand-in's trust store was set;
// the JDK's own TLS reads javax.net.ssl.trustStore again when it changes
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TestActivityTest {

    private LiveServer live;
    private LiveClient student;
    private ActivityController<VirtualClassActivity> classroom;

    @Before
    public void setUp() throws Exception {
        live = LiveClient.startServer();
    }

    @After
    public void tearDown() {
        if (classroom != null) {
            classroom.pause().stop().destroy();
        }
        if (student != null) {
            student.close();
        }
        live.stop();
    }

    /** userName, masterName and roomName open that room's classroom, as its master when the two names match. */
    @Test
    public void opensTheClassroomOfTheRoomGiven() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra("userName", "hoa.nguyen").putExtra("masterName", "hoa.nguyen").putExtra("roomName", "room-hoa-group");
        TestActivity test = Robolectric.buildActivity(TestActivity.class, start).setup().get();
        // Two seconds of looper time let any delayed posts of TestActivity run before its started
        // intent is read.
        TestSupport.idleFor(2000);
        Intent next = shadowOf(test).getNextStartedActivity();
        assertEquals(VirtualClassActivity.class.getName(), next.getComponent().getClassName());
        // IS_MASTER is true here because userName and masterName are equal.
        assertTrue(next.getBooleanExtra("IS_MASTER", false));
        assertTrue(test.isFinishing());

        // The controller is kept in the field so tearDown pauses, stops and destroys the classroom
        // even if a later assertion fails.
        classroom = Robolectric.buildActivity(VirtualClassActivity.class, next).setup();
        assertEquals("room-hoa-group", ((TextView) classroom.get().findViewById(R.id.tvRoomName)).getText().toString());
        student = new LiveClient("room-hoa-group", "minh.tran");
        // The client's connectPeer message describes the peer already in the room, and its payload
        // must name the master with role m.
        TestSupport.waitFor(() -> student.last("connectPeer") != null);
        JSONObject master = student.last("connectPeer").getJSONObject("payload");
        assertEquals("hoa.nguyen", master.getString("username"));
        assertEquals("m", master.getString("role"));
    }
}
