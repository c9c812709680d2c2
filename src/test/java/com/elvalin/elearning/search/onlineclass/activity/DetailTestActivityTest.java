/*
 * Tests the screen that describes a test lesson, opened through LessonList helpers after each test
 * signs in and has the intro video marked as finished on the server. One test checks the shown
 * rules and the first past mark. Another edits the lesson's record on the server and reopens the
 * screen each time, so the start button's label follows the date window and the attempts left, and
 * a click on it starts nothing.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import static com.elvalin.elearning.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class DetailTestActivityTest {

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Before
    public void setUp() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        LessonList.finishIntroVideo(standIn.server());
    }

    @Test
    public void showsTheTestRulesAndPastMarks() throws Exception {
        DetailTestActivity screen = LessonList.detailTest(LessonList.TEST_WHOLE);
        assertEquals("7", text(screen, R.id.tvSoCauHoi));
        assertEquals("15 phút", text(screen, R.id.tvThoiGian));
        assertEquals("Theo bài thi", text(screen, R.id.tvThoiGianType));
        assertEquals("05/01/" + LmsServer.seedYear(2026) + " 08:00:00", text(screen, R.id.tvStartTime));
        assertEquals("3", text(screen, R.id.tvToiDa));
        assertEquals("1", text(screen, R.id.tvSoLanDaThi));
        assertEquals("Làm bài", text(screen, R.id.btnLamBai));
        GridLayout marks = screen.findViewById(R.id.glResultTest);
        // The first cell of the results grid shows the earlier attempt's mark.
        assertEquals("4/9", ((TextView) marks.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void theButtonFollowsTheWindowAndTheAttemptsLeft() throws Exception {
        // The lesson's record is changed in place on the server; each assertButton call opens a
        // new screen, which reads the changed values.
        JsonObject lesson = standIn.server().find("classContents", "id", "00000000-0000-0000-0003-000000000122");
        // The new dates are written in the pattern yyyy-MM-dd'T'HH:mm:ss.SS.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS");
        // One day in milliseconds is 24 × 60 × 60 × 1000 = 86400000.
        long day = 86400000L, now = System.currentTimeMillis();

        // An end date one day in the past makes the button read as overdue.
        lesson.addProperty("endDate", format.format(new Date(now - day)));
        assertButton("Quá hạn");

        // A window from one to two days ahead has not opened yet.
        lesson.addProperty("startDate", format.format(new Date(now + day)));
        lesson.addProperty("endDate", format.format(new Date(now + 2 * day)));
        assertButton("Chưa đến giờ");

        // The window now runs from yesterday to two days ahead, but the limit is set to one
        // attempt and one attempt was already recorded, so none are left.
        lesson.addProperty("startDate", format.format(new Date(now - day)));
        lesson.addProperty("attempts", "1");
        assertButton("Hết lượt thi");
    }

    /** The button reads so and starts no test. */
    private void assertButton(String label) throws Exception {
        // A new screen is opened on every call so it reads the record as last changed.
        DetailTestActivity screen = LessonList.detailTest(LessonList.TEST_WHOLE);
        assertEquals(label, text(screen, R.id.btnLamBai));
        screen.findViewById(R.id.btnLamBai).performClick();
        // A null means the click started no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
