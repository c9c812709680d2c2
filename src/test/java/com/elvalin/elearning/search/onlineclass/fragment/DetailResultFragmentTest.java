/*
 * Checks the class screen's learning results and access history for the signed-in learner against
 * the server's seeded data. The first test makes one full visit to the welcome lesson and waits
 * until the logs table holds 6 entries. It then opens the class afresh and reads the results page,
 * a row's popup and the history dialog. The second test adds a log entry without logData and
 * checks that the view count ignores it.
 */
package com.elvalin.elearning.search.onlineclass.fragment;

import static com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivityTest.CLASS_SAFETY;
import static com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivityTest.await;
import static com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivityTest.openClass;
import static com.elvalin.elearning.search.onlineclass.fragment.ListContentFragmentTest.lessons;
import static com.elvalin.elearning.search.onlineclass.fragment.ListContentFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.common.library.customview.TextHtmlActivity;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class DetailResultFragmentTest {

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Test
    public void showsMyResultsAndAccessHistory() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        // views the welcome text once, so the stand-in records a visit and finishes the lesson
        DetailOnlineClassActivity first = openClass(standIn.server(), CLASS_SAFETY, "An toàn bay cơ bản");
        RecyclerView list = lessons(first);
        while (shadowOf(first).getNextStartedActivity() != null) {
            // drops the start of MainActivity after signing in
        }
        row(list, "Lời chào khóa học").performClick();
        await(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent lesson = shadowOf(first).getNextStartedActivity();
        // Building and tearing down the screen is one complete visit, which the server records as
        // an entering and a leaving entry.
        Robolectric.buildActivity(TextHtmlActivity.class, lesson).setup().pause().stop().destroy();
        // The log is written asynchronously; 6 is the table's size once both entries of this visit
        // are in.
        await(() -> standIn.server().table("logs").size() == 6);

        // A fresh class screen, so the results load after the visit is stored.
        DetailOnlineClassActivity activity = openClass(standIn.server(), CLASS_SAFETY, "An toàn bay cơ bản");
        activity.findViewById(R.id.llKetQuaHocTap).performClick();
        LinearLayout results = activity.findViewById(R.id.llKetQua);
        await(() -> results.getChildCount() > 0);
        assertEquals("Chưa hoàn thành", text(activity, R.id.tvTrangThai));
        // The year comes from LmsServer.seedYear, so the expected join date follows the server's
        // seeded data.
        assertEquals("06/01/" + LmsServer.seedYear(2026), text(activity, R.id.tvNgayThamGia));
        // With this visit counted the total reads 3.0, one more than the 2.0 the second test sees
        // without a visit.
        assertEquals("3.0", text(activity, R.id.tvSoluotxem));
        assertEquals(17, results.getChildCount());

        results.getChildAt(0).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Trạng thái hoàn thành: Hoàn thành", text(popup, R.id.tvTTHT));
        assertEquals("Trạng thái bắt buộc: Không", text(popup, R.id.tvTTBB));
        assertEquals("Tổng số lượt xem: 1", text(popup, R.id.tvSLX));
        popup.dismiss();

        activity.findViewById(R.id.tvLSTC).performClick();
        Dialog history = ShadowDialog.getLatestDialog();
        RecyclerView logs = history.findViewById(R.id.recyclerViews);
        // The history dialog fills its list asynchronously, here one row for each of the 6 log
        // entries.
        await(() -> logs.getAdapter().getItemCount() == 6);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            lines.add(((TextView) row(logs, i).findViewById(R.id.tvTitle)).getText().toString());
        }
        // The two newest rows, entering and leaving the welcome lesson, are checked without order,
        // so either may come first.
        assertTrue(lines.toString(), lines.subList(0, 2).contains("Vào xem nội dung học phần Lời chào khóa học"));
        assertTrue(lines.toString(), lines.subList(0, 2).contains("Thoát học phần Lời chào khóa học"));
        assertEquals("Thoát học phần Video giới thiệu an toàn bay", lines.get(4));
        assertEquals(View.VISIBLE, history.findViewById(R.id.llData).getVisibility());
    }

    @Test
    public void aLogEntryWithoutDataIsLeftOutOfTheCount() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        // Holding the server's lock keeps this table edit from overlapping a request the server is
        // answering.
        synchronized (standIn.server()) {
            // deepCopy keeps the removal from touching the entry already in the table; the copy is
            // then appended as an extra entry.
            JsonObject entry = standIn.server().table("logs").get(0).getAsJsonObject().deepCopy();
            entry.remove("logData");
            standIn.server().table("logs").add(entry);
        }
        DetailOnlineClassActivity activity = openClass(standIn.server(), CLASS_SAFETY, "An toàn bay cơ bản");
        activity.findViewById(R.id.llKetQuaHocTap).performClick();
        LinearLayout results = activity.findViewById(R.id.llKetQua);
        await(() -> results.getChildCount() > 0);
        // The copy lacks logData, so it is left out and the count stays at 2.0.
        assertEquals("2.0", text(activity, R.id.tvSoluotxem));
    }

    private static String text(DetailOnlineClassActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
