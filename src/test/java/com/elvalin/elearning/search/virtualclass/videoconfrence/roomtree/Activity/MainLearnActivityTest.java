/*
 * Tests the course list screen. courses() builds it, waits for the server's two courses, and idles
 * so the rows are laid out and row() can find the holder at a position. The tests check the row
 * texts, and that drawing a row makes the app request the cover image. They check that entering a
 * course starts the classroom as master and stores the course's room name, and that the
 * participants screen starts it as non-master. They also check that logging out through the avatar
 * popup returns to login with the default preferences emptied.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity;

import static com.elvalin.elearning.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.SaveShareReferent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LearnServer;

@RunWith(RobolectricTestRunner.class)
public class MainLearnActivityTest {

    @Rule public final TestSupport.LearnStandIn standIn = new TestSupport.LearnStandIn();

    private MainLearnActivity courses() throws Exception {
        MainLearnActivity main = Robolectric.buildActivity(MainLearnActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycleViews);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // findViewHolderForAdapterPosition returns null for rows not yet laid out, so the list is
        // given time to lay out before row() is used.
        TestSupport.idleFor(100);
        return main;
    }

    private static View row(MainLearnActivity main, int i) {
        // Throws a NullPointerException if the row at that position is not laid out.
        return ((RecyclerView) main.findViewById(R.id.recycleViews)).findViewHolderForAdapterPosition(i).itemView;
    }

    /** Draws the view as the screen would; Ion fetches an ImageView's image when it is first drawn. */
    static void draw(View view) {
        // Math.max(1, ...) is needed because a view that was never measured has zero width or
        // height, and Bitmap.createBitmap rejects a zero size.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void showsTheStandInsCourses() throws Exception {
        MainLearnActivity main = courses();
        View first = row(main, 0);
        assertEquals("An toàn bay cơ bản", text(first, R.id.tvTitle));
        assertEquals("Thời gian: 04/03/2024 08:30:00", text(first, R.id.tvTime));
        assertEquals("Giảng viên: Nguyễn Thị Hoa", text(first, R.id.tvTeacher));
        assertEquals("Sơ tán khẩn cấp", text(row(main, 1), R.id.tvTitle));
        draw(first);
        // Success is read from the server's request log, which must contain the cover image
        // request made after the row was drawn.
        TestSupport.waitFor(() -> standIn.server().log.contains("GET " + LearnServer.IMAGES_HOST + "/images/class-cover.png"));
    }

    @Test
    public void enteringACourseOpensTheClassroomAsMasterAndItsParticipantsAsParticipant() throws Exception {
        MainLearnActivity main = courses();
        row(main, 1).findViewById(R.id.tvEnterClass).performClick();
        Intent classroom = shadowOf(main).getNextStartedActivity();
        assertEquals(VirtualClassActivity.class.getName(), classroom.getComponent().getClassName());
        assertTrue(classroom.getBooleanExtra("IS_MASTER", false));
        // Entering the second course stores that course's room code under the same key the
        // classroom reads.
        assertEquals("STK-502", SaveShareReferent.getString("KEY_ROONAME", main));

        // the list hides its way to a course's participants (tvViewDetail); the screen is started as the adapter does
        DetailClassLearnActivity participants = Robolectric.buildActivity(DetailClassLearnActivity.class).setup().get();
        // The participants screen is built without extras, and its enter button starts the
        // classroom with IS_MASTER false.
        participants.findViewById(R.id.btnEnterClass).performClick();
        classroom = shadowOf(participants).getNextStartedActivity();
        assertEquals(VirtualClassActivity.class.getName(), classroom.getComponent().getClassName());
        assertFalse(classroom.getBooleanExtra("IS_MASTER", true));
    }

    @Test
    public void logsOutToTheLogin() throws Exception {
        MainLearnActivity main = courses();
        // A value is saved first so the empty-preferences check after logout shows that logout
        // cleared something.
        SaveShareReferent.saveString("KEY_HAS_LOGIN", "HAS_LOGIN", main);
        main.findViewById(R.id.imgAvatar).performClick();
        // The avatar menu is a popup window; Robolectric tracks the latest one on the application
        // shadow.
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.layoutLogout).performClick();
        assertEquals(LoginViettelActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Every key in the default preferences must be gone after logout, not just the login flag.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getAll().isEmpty());
    }
}
