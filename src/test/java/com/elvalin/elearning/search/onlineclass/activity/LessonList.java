package com.elvalin.elearning.search.onlineclass.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.fragment.ListContentFragment;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LmsServer;

/** Reaches a lesson as the app does: sign in, open class 01 as the class lists open it, click the lesson's row. */
class LessonList {

    static final String CLASS_ID = "00000000-0000-0000-0002-000000000001";
    static final String TEST_WHOLE = "Bài kiểm tra cuối khóa";
    static final String TEST_PER_QUESTION = "Bài kiểm tra nhanh (tính giờ từng câu)";
    static final String SURVEY = "Khảo sát sau khóa học";

    static DetailOnlineClassActivity classScreen;

    /** Opens class 01 (after TestSupport.login) and clicks the row of the lesson; returns the intent the row started. */
    static Intent open(String lessonTitle) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailOnlineClassActivity.class);
        intent.putExtra("Id", CLASS_ID);
        intent.putExtra("classTitle", "An toàn bay cơ bản");
        classScreen = Robolectric.buildActivity(DetailOnlineClassActivity.class, intent).setup().get();
        View row = null;
        long deadline = System.currentTimeMillis() + 20000;
        while (row == null && System.currentTimeMillis() < deadline) {
            TestSupport.idleFor(20);
            Thread.sleep(10);
            row = row(lessonTitle);
        }
        while (shadowOf(classScreen).getNextStartedActivity() != null) {
            // drop the screens started before (the main screen after signing in)
        }
        row.performClick();
        TestSupport.waitFor(() -> shadowOf(classScreen).peekNextStartedActivity() != null);
        return shadowOf(classScreen).getNextStartedActivity();
    }

    /** The row of ListContentFragment's list with the title; scrolls the list on when it is not in sight. */
    private static View row(String title) {
        for (Fragment f : classScreen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListContentFragment && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.recyclerViews);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView tv = list.getChildAt(i).findViewById(R.id.tvTitle);
                    if (tv != null && tv.getText().toString().startsWith(title)) {
                        return list.getChildAt(i);
                    }
                }
                if (list.canScrollVertically(1)) {
                    list.scrollBy(0, 200);
                }
            }
        }
        return null;
    }

    /** Sends the VIDEO_TIME_UPDATE the video screen sends at the end of intro video 102, which lesson 122 requires. */
    static void finishIntroVideo(LmsServer server) throws Exception {
        Utils.updateLastState(RuntimeEnvironment.getApplication(), "VIDEO_TIME_UPDATE",
                "00000000-0000-0000-0003-000000000102", "00000000-0000-0000-0006-000000000001", "120");
        TestSupport.waitFor(() -> server.find("userLearnings", "id", "00000000-0000-0000-0006-000000000001")
                .get("isFinish").getAsString().equals("true"));
    }

    /** The test screen of a lesson, opened from the list, once its details have come. */
    static DetailTestActivity detailTest(String lessonTitle) throws Exception {
        DetailTestActivity screen = Robolectric.buildActivity(DetailTestActivity.class, open(lessonTitle)).setup().get();
        TextView count = screen.findViewById(R.id.tvSoCauHoi);
        TestSupport.waitFor(() -> count.getText().length() > 0);
        return screen;
    }

    /** Clicks the button of the latest dialog. */
    static void clickDialog(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** Submits while the stand-in refuses the test's attempt (not the user's): the screen shows the error and stays. */
    static void submitRefused(LmsServer server, Activity test, View submit) throws Exception {
        JsonObject attempt = server.table("attempts").get(1).getAsJsonObject();
        String user = attempt.get("userId").getAsString();
        attempt.addProperty("userId", "");
        submit.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> test.isFinishing() || "Không kết nối được tới máy chủ".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(test.isFinishing());
        attempt.addProperty("userId", user);
    }

    /** The page of a pager whose R.id.tvTitle starts with the text (pages carry no position). */
    static View page(ViewPager pager, String titleStart) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView tv = child.findViewById(R.id.tvTitle);
            if (tv != null && tv.getText().toString().startsWith(titleStart)) {
                return child;
            }
        }
        return null;
    }

    /** The n-th answer row of a page's option list. */
    static View option(View page, int n) {
        return ((ViewGroup) page.findViewById(R.id.llAddQuestion)).getChildAt(n);
    }
}
