/*
 * Checks the virtual class list on the main screen, row by row, by each class's state. Row 0 is
 * not started: it shows a notice dialog and starts nothing. Rows 1 and 2 are in progress: they
 * start the classroom activity with the master flag true and false, and each stores its room name
 * in shared preferences. Row 3 has ended: it starts the video player with the recording's address.
 * The test then builds the player with a file name holding a space and an accented letter, and
 * checks that the video URI is percent-encoded.
 */
package com.elvalin.elearning.search.virtualclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvalin.elearning.MainActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.common.library.customview.VideoViewActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity.VirtualClassActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.SaveShareReferent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VirtualClassFragmentTest {

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    private static void click(RecyclerView rows, int i) {
        // Scrolls first, so the row at that position is in the list's laid-out range before its
        // view is taken and clicked.
        rows.scrollToPosition(i);
        TestSupport.row(rows, i).performClick();
    }

    /** Main › Virtual classes: not started says so; in progress opens the classroom (master or not); ended plays the recording. */
    @Test
    public void opensEachClassByItsState() throws Exception {
        MainActivity main = TestSupport.signIn("hoa.nguyen", "hoa123");
        main.findViewById(R.id.tvVirtualClass).performClick();
        // Idles so the fragment shown by the tab click is attached; the isVisible() check then
        // picks the shown virtual class fragment, and the loop keeps the last one that matches.
        TestSupport.idleFor(100);
        RecyclerView list = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VirtualClassFragment && fragment.isVisible()) {
                list = fragment.getView().findViewById(R.id.recyclerViews);
            }
        }
        final RecyclerView rows = list;
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 4);
        // a class of 240 minutes shows its end, not its start twice
        String[] span = TestSupport.text(TestSupport.row(rows, 1), R.id.tvFromDate).split(" - ");
        assertNotEquals(span[0], span[1]);

        // The loop body is empty on purpose: it drains every activity already queued, so each
        // later getNextStartedActivity() returns only what a click started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the sign-in and Home started (e.g. a permission request)
        }
        click(rows, 0);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Lớp học chưa diễn ra, bạn không thể vào lớp.",
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        // Null here proves a class that has not started opens no activity, only the dialog.
        assertNull(shadowOf(main).getNextStartedActivity());

        click(rows, 1);
        Intent own = shadowOf(main).getNextStartedActivity();
        assertEquals(VirtualClassActivity.class.getName(), own.getComponent().getClassName());
        assertTrue(own.getBooleanExtra("IS_MASTER", false));
        // The client limit travels as the string "10", not as a number.
        assertEquals("10", own.getStringExtra("MAX_CLIENT"));
        // The room name is read back after each click, because the next in-progress row overwrites
        // the same preference key.
        assertEquals("room-hoa-group", SaveShareReferent.getString("KEY_ROONAME", main));

        click(rows, 2);
        Intent other = shadowOf(main).getNextStartedActivity();
        assertFalse(other.getBooleanExtra("IS_MASTER", true));
        assertEquals("room-communication", SaveShareReferent.getString("KEY_ROONAME", main));

        click(rows, 3);
        Intent recording = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), recording.getComponent().getClassName());
        assertTrue(recording.getStringExtra("strURLVideo").endsWith("/elearning.file.api/uploads/intro-safety.mp4"));
        // a recording whose file name has spaces and accents plays from its encoded address
        recording.putExtra("strURLVideo", recording.getStringExtra("strURLVideo").replace("intro-safety", "Buổi 1"));
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, recording).setup().get();
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.videoPlayer)).getVideoURIString().endsWith("/uploads/Bu%E1%BB%95i%201.mp4"));
    }
}
