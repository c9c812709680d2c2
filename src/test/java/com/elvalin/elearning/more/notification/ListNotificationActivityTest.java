/*
 * Logs in before each test, opens the notification list from Main's More menu, and checks which
 * rows are coloured as unread. It then taps three notifications in turn. Each tap must send a read
 * request with the notification's id to the server and open the matching screen: notice detail,
 * class detail or discussion. The unread count in Main's More label goes down as notices are read.
 * A reopened list must keep the read states, and an offline refresh must leave it empty.
 */
package com.elvalin.elearning.more.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvalin.elearning.MainActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.search.onlineclass.activity.DetailDiscussActivity;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListNotificationActivityTest {

    /**
     * Rows are found by these titles rather than by position, so the tests do not depend on the
     * list's order.
     */
    private static final String CLASS_NOTICE = "Lớp học sắp kết thúc";
    private static final String NOTICE = "Thông báo lịch nghỉ lễ";
    private static final String DISCUSSION_NOTICE = "Có bình luận mới trong thảo luận";

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Before
    public void setUp() throws Exception {
        // The session comes from login, so the test builds MainActivity directly instead of going
        // through the sign-in screen.
        TestSupport.login("hoa.nguyen", "hoa123");
    }

    private static RecyclerView list(ListNotificationActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerViews);
        // Measuring and laying out at 1080 by 8000 binds every row;
        // findViewHolderForAdapterPosition returns null for positions with no laid-out holder, so
        // row() depends on this call.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    private static View row(ListNotificationActivity activity, String title) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(title)) {
                return row;
            }
        }
        // Fails with the missing title instead of running past the end of the list.
        throw new AssertionError("no row " + title);
    }

    private static boolean unread(View row) {
        // Unread is read from llNotification's background colour; the cast expects a plain
        // ColorDrawable background.
        int colour = ((ColorDrawable) row.findViewById(R.id.llNotification).getBackground()).getColor();
        return colour == row.getResources().getColor(R.color.unread);
    }

    /** Taps a row; returns the screen it opens once the read has reached the stand-in. */
    private Intent tap(ListNotificationActivity activity, String title, String id) throws Exception {
        row(activity, title).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The read request for this id must already be in the server log once the new screen has
        // been started.
        assertTrue(standIn.server().log.contains("GET /elearning.notification.api/api/v1/Notifications/Read/" + id));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String more(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvMore)).getText().toString();
    }

    @Test
    public void listsMyNotificationsAndOpensTheirTargetsWhileMoreCountsTheUnreadOnes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At the start there are four notifications, three of them unread (the class notice, the
        // holiday notice and the approval notice), hence "Thêm (3)".
        TestSupport.waitFor(() -> more(main).equals("Thêm (3)"));
        main.findViewById(R.id.tvMore).performClick();
        main.findViewById(R.id.tvNotification).performClick();
        // Main opens the list for a result. Clearing afterwards keeps this intent from being found
        // by the peek in tap, because tap then looks for the next screen started.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ListNotificationActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();
        ListNotificationActivity activity = Robolectric.buildActivity(ListNotificationActivity.class, started).setup().get();
        TestSupport.waitFor(() -> list(activity).getAdapter().getItemCount() == 4);
        assertTrue(unread(row(activity, CLASS_NOTICE)));
        assertTrue(unread(row(activity, NOTICE)));
        assertTrue(!unread(row(activity, DISCUSSION_NOTICE)));

        Intent notice = tap(activity, NOTICE, "00000000-0000-0000-0014-000000000002");
        assertEquals(DetailNotificationActivity.class.getName(), notice.getComponent().getClassName());
        // Reading the holiday notice lowers the count from 3 to 2.
        TestSupport.waitFor(() -> more(main).equals("Thêm (2)"));
        DetailNotificationActivity detail = Robolectric.buildActivity(DetailNotificationActivity.class, notice).setup().get();
        assertEquals(NOTICE, ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Hệ thống đào tạo sẽ bảo trì từ 22h ngày 30/04 đến 6h ngày 01/05.\n\nTrân trọng,\nPhòng Đào tạo",
                ((TextView) detail.findViewById(R.id.tvDescription)).getText().toString().trim());

        Intent course = tap(activity, CLASS_NOTICE, "00000000-0000-0000-0014-000000000004");
        assertEquals(DetailOnlineClassActivity.class.getName(), course.getComponent().getClassName());
        // The class notice passes its class id to the class detail screen in the "Id" extra.
        assertEquals("00000000-0000-0000-0002-000000000002", course.getStringExtra("Id"));
        assertEquals("Kỹ năng giao tiếp với hành khách", ((TextView) Robolectric.buildActivity(DetailOnlineClassActivity.class, course)
                .setup().get().findViewById(R.id.tvTitle)).getText().toString());
        // Reading the class notice lowers the count from 2 to 1.
        TestSupport.waitFor(() -> more(main).equals("Thêm (1)"));

        Intent topic = tap(activity, DISCUSSION_NOTICE, "00000000-0000-0000-0014-000000000003");
        assertEquals(DetailDiscussActivity.class.getName(), topic.getComponent().getClassName());
        DetailDiscussActivity discussion = Robolectric.buildActivity(DetailDiscussActivity.class, topic).setup().get();
        // The discussion title arrives after a fetch, so it is polled.
        TestSupport.waitFor(() -> ((TextView) discussion.findViewById(R.id.tvTitle)).getText().toString()
                .equals("Hỏi về quy định mang pin dự phòng"));

        // Reopening with the same intent reloads from the server, so the two tapped notices stay
        // read and the untapped approval notice stays unread.
        ListNotificationActivity again = Robolectric.buildActivity(ListNotificationActivity.class, started).setup().get();
        TestSupport.waitFor(() -> list(again).getAdapter().getItemCount() == 4);
        assertTrue(!unread(row(again, NOTICE)));
        assertTrue(!unread(row(again, CLASS_NOTICE)));
        assertTrue(unread(row(again, "Bạn đã được duyệt vào lớp học")));

        // pulled to refresh offline: the emptied list shows no rows
        TestSupport.offline(again);
        TestSupport.pullToRefresh(again);
        TestSupport.idleFor(100);
        // After the offline refresh the reopened list shows no rows.
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recyclerViews)).getChildCount());
    }
}
