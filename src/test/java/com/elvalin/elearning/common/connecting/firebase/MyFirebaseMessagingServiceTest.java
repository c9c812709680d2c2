/*
 * Feeds messages to MyFirebaseMessagingService in the shape the push library delivers them, then
 * checks the system notifications it posts and what tapping each would start. push builds a
 * message whose data JSON carries the title, the code and the class and topic ids. openLatest
 * reads the saved intent of the last posted notification. The tests cover a push while signed in,
 * a push before sign-in that leads through LoginActivity to its target, and the target chosen for
 * each code.
 */
package com.elvalin.elearning.common.connecting.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalin.elearning.LoginActivity;
import com.elvalin.elearning.MainActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.common.object.NotificationInfo;
import com.elvalin.elearning.more.notification.DetailNotificationActivity;
import com.elvalin.elearning.search.onlineclass.activity.DetailDiscussActivity;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * These seeded ids travel as NotiId1 and NotiId2. The class screen is opened with the first as
     * its Id, and the discussion screen with the second.
     */
    private static final String CLASS_ID = "00000000-0000-0000-0002-000000000001";
    private static final String TOPIC_ID = "00000000-0000-0000-0011-000000000001";

    /**
     * A fresh LMS server per test; the first test adds a row to its notifications table.
     */
    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    /** The push service's part: hands the app's service a message (notification part under the library's gcm.n. keys)
     *  whose data carries the notification. */
    private static void push(String code, String title) {
        JsonObject info = new JsonObject();
        info.addProperty("title", title);
        info.addProperty("content", "<p>" + title + "</p>");
        info.addProperty("code", code);
        info.addProperty("NotiId1", CLASS_ID);
        info.addProperty("NotiId2", TOPIC_ID);
        info.addProperty("classTitle", "An toàn bay cơ bản");
        Bundle message = new Bundle();
        // The gcm.n. keys make RemoteMessage carry a notification part, whose title and body
        // become the posted notification's title and text.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", "Bạn có thông báo mới");
        message.putString("data", info.toString());
        // Each push creates a new service and hands the message straight to onMessageReceived.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
    }

    /** What tapping the latest system notification would start. */
    private static Intent openLatest() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // The last entry in the manager's list is taken as the newest posting.
        Notification latest = posted.get(posted.size() - 1);
        // The shadow returns the Intent that the notification's PendingIntent was built from,
        // which is what a tap would start.
        return shadowOf(latest.contentIntent).getSavedIntent();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void pushWhileLoggedInPostsANotificationThatOpensItsTarget() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView more = main.findViewById(R.id.tvMore);
        // The More label carries a count loaded from the server, and for this user it starts at 3.
        TestSupport.waitFor(() -> more.getText().toString().equals("Thêm (3)"));
        // the server keeps the notification it pushes
        JsonObject row = standIn.server().find("notifications", "id", "00000000-0000-0000-0014-000000000001").deepCopy();
        row.addProperty("id", "00000000-0000-0000-0014-000000000099");
        standIn.server().table("notifications").add(row);

        push("Noti1", "Bạn đã được duyệt vào lớp học");
        TestSupport.waitFor(() -> more.getText().toString().equals("Thêm (4)"));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the only notification posted in this test.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bạn đã được duyệt vào lớp học", shadowOf(posted).getContentTitle().toString());
        assertEquals("Bạn có thông báo mới", shadowOf(posted).getContentText().toString());

        Intent open = openLatest();
        assertEquals(DetailOnlineClassActivity.class.getName(), target(open));
        // The class screen shows the same title that the push carried as classTitle.
        DetailOnlineClassActivity course = Robolectric.buildActivity(DetailOnlineClassActivity.class, open).setup().get();
        assertEquals("An toàn bay cơ bản", ((TextView) course.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void pushWhileLoggedOutOpensItsTargetAfterLogin() throws Exception {
        // Without a session the notification opens LoginActivity, which is then built from that
        // very intent so it can pass the target on after sign-in.
        push("Noti12", "Có bình luận mới trong thảo luận");
        Intent open = openLatest();
        assertEquals(LoginActivity.class.getName(), target(open));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        ((EditText) login.findViewById(R.id.edUserName)).setText("hoa.nguyen");
        ((EditText) login.findViewById(R.id.edPassword)).setText("hoa123");
        // Clears the starts recorded so far, so the wait below sees only the start that follows
        // the login click.
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.idleFor(2500);
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // After sign-in, code Noti12 leads to the discussion screen rather than the main screen.
        assertEquals(DetailDiscussActivity.class.getName(), target(next));
        DetailDiscussActivity topic = Robolectric.buildActivity(DetailDiscussActivity.class, next).setup().get();
        TestSupport.waitFor(() -> ((TextView) topic.findViewById(R.id.tvTitle)).getText().toString()
                .equals("Hỏi về quy định mang pin dự phòng"));
    }

    @Test
    public void routesPushesByTheirCode() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        push("Noti13", "Chủ đề thảo luận mới");
        assertEquals(DetailDiscussActivity.class.getName(), target(openLatest()));
        // openLatest only reads, so calling it twice returns the same notification's intent.
        assertEquals(TOPIC_ID, openLatest().getStringExtra("Id"));
        push("Noti7", "Lớp học đã mở");
        assertEquals(DetailOnlineClassActivity.class.getName(), target(openLatest()));
        assertEquals(CLASS_ID, openLatest().getStringExtra("Id"));
        push("Noti11", "Thông báo chung");
        assertEquals(DetailNotificationActivity.class.getName(), target(openLatest()));
        assertEquals("Thông báo chung", ((NotificationInfo) openLatest().getSerializableExtra("data")).getTitle());
        push("Noti8", "Lịch học thay đổi"); // a second notice opens its own, not the first one's
        assertEquals("Lịch học thay đổi", ((NotificationInfo) openLatest().getSerializableExtra("data")).getTitle());
        // An unknown code still posts a notification, and that notification opens MainActivity.
        push("Noti99", "Mã lạ");
        assertEquals(MainActivity.class.getName(), target(openLatest()));
        // Five pushes leave five notifications, so no push replaced an earlier one.
        assertEquals(5, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }
}
