package com.elvalin.elearning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private LmsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in through LoginActivity and opens the MainActivity it starts. */
    public static MainActivity signIn(String userName, String password) throws Exception {
        LoginActivity login = TestSupport.login(userName, password);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** The started activity's class and its "Id" extra, e.g. "DetailOnlineClassActivity 0000…". */
    public static String opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("Id");
    }

    /** Row i of a list, once the list has drawn it. */
    public static View row(RecyclerView list, int i) {
        TestSupport.idleFor(100);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void showsClassesInProgressOfInterestAndDone() throws Exception {
        MainActivity main = signIn("hoa.nguyen", "hoa123");
        View done = main.findViewById(R.id.llDone1);
        TestSupport.waitFor(() -> text(main, R.id.tvNumberClass).equals("Bạn đang học (4) lớp")
                && done.getVisibility() == View.VISIBLE && !text(main, R.id.tvTitle1).isEmpty());
        RecyclerView inProgress = main.findViewById(R.id.recyclerViews);
        assertEquals(4, inProgress.getAdapter().getItemCount());
        assertEquals("Xử lý hành lý thất lạc", text(main.findViewById(R.id.llQuanTam), R.id.tvTitle));
        assertEquals("Tiếng Anh chuyên ngành hàng không", text(main, R.id.tvTitle1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvShowAllQuanTam).getVisibility());
        // the latest finished first
        assertEquals("Quản lý thời gian", text(main, R.id.tvTitleDone));
        assertEquals("15/03/" + LmsServer.seedYear(2026), text(main, R.id.tvDateDoneFinish));
        assertEquals("Sơ cứu cơ bản", text(main, R.id.tvTitleDone1));

        row(inProgress, 0).performClick();
        assertEquals(DetailOnlineClassActivity.class.getSimpleName() + " 00000000-0000-0000-0002-000000000002", opened(main));
        main.findViewById(R.id.llQuanTam).performClick();
        assertEquals(DetailOnlineClassActivity.class.getSimpleName() + " 00000000-0000-0000-0002-000000000004", opened(main));
        main.findViewById(R.id.llDone).performClick();
        assertEquals(DetailOnlineClassActivity.class.getSimpleName() + " 00000000-0000-0000-0002-000000000010", opened(main));

        main.findViewById(R.id.tvShowAllDangHoc).performClick();
        TestSupport.idleFor(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMyClass).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.flContent).getVisibility());
    }
}
