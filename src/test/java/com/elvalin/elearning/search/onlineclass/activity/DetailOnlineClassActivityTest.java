/*
 * Tests the online class screen. The intro page shows dates, study mode, enrolment mode and the
 * description. Registering and cancelling flip the button's label and leave the "not registered"
 * panels on pages 1 to 3 until a fresh screen finds the registration approved. In a class that
 * needs no approval, registering clears the panels at once and a lesson row opens the video
 * player. A non-PDF file opens with its MIME type, and a recreated screen keeps its own class. The
 * static helpers openClass, await and notRegisteredShown open a class, poll while the main looper
 * clock runs and read a pager page; each test signs in first.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.search.onlineclass.fragment.ListContentFragmentTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import standin.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class DetailOnlineClassActivityTest {

    /**
     * Ids of the seeded classes used below, plus minh.tran's user id for looking up his
     * registration row.
     */
    public static final String CLASS_SAFETY = "00000000-0000-0000-0002-000000000001";
    static final String CLASS_GROUND = "00000000-0000-0000-0002-000000000003";
    static final String CLASS_TALK = "00000000-0000-0000-0002-000000000002";
    static final String MINH = "00000000-0000-0000-0001-000000000002";

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    /**
     * Starts the class screen the way the app's class lists do. The stand-in is held (it answers under
     * its own lock) until the screen has laid out its pages, as a device does before any answer comes.
     */
    public static DetailOnlineClassActivity openClass(LmsServer server, String id, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailOnlineClassActivity.class);
        intent.putExtra("Id", id);
        intent.putExtra("classTitle", title);
        // The lock is held only while the screen is built and idled, so server answers can go out
        // only after openClass returns.
        synchronized (server) {
            DetailOnlineClassActivity activity = Robolectric.buildActivity(DetailOnlineClassActivity.class, intent)
                    .setup().get();
            // Runs the looper long enough for the pager to create its pages while the server is
            // still held.
            TestSupport.idleFor(100);
            return activity;
        }
    }

    @Test
    public void showsTheClassDetails() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        DetailOnlineClassActivity activity = openClass(standIn.server(), CLASS_SAFETY, "An toàn bay cơ bản");
        // Tapping llGioithieu turns the pager to the intro page, where the class details are
        // shown.
        activity.findViewById(R.id.llGioithieu).performClick();
        TextView from = activity.findViewById(R.id.tvFromDate);
        await(() -> from.getText().length() > 0);

        assertEquals("An toàn bay cơ bản", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Dates are shown as day/month/year, with the year taken from LmsServer.seedYear instead
        // of written out.
        assertEquals("05/01/" + LmsServer.seedYear(2026), from.getText().toString());
        assertEquals("30/06/" + LmsServer.seedYear(2027), ((TextView) activity.findViewById(R.id.tvToDate)).getText().toString());
        assertEquals("Tự học", ((TextView) activity.findViewById(R.id.tvSoBaiGiang)).getText().toString());
        assertEquals("Đăng ký tự do", ((TextView) activity.findViewById(R.id.tvSoBaiKtra)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tvThongTinChung)).getText().toString()
                .contains("Khóa học bắt buộc về an toàn bay"));
        // hoa is approved in this class: nothing to register
        await(() -> activity.findViewById(R.id.btnRegisterClass).getVisibility() == View.GONE);
    }

    @Test
    public void registersCancelsAndOpensOnceApproved() throws Exception {
        TestSupport.login("minh.tran", "minh123");
        DetailOnlineClassActivity activity = openClass(standIn.server(), CLASS_GROUND, "Quy trình phục vụ mặt đất");
        await(() -> notRegisteredShown(activity, 1));
        // llKetQuaHocTap turns the pager to page 3.
        activity.findViewById(R.id.llKetQuaHocTap).performClick();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(notRegisteredShown(activity, 3));
        // Before registering, every page checked shows its "not registered" panel.
        assertTrue(notRegisteredShown(activity, 2));

        activity.findViewById(R.id.llGioithieu).performClick();
        Button register = activity.findViewById(R.id.btnRegisterClass);
        register.performClick();
        // After registering, the button offers to cancel, and tvApproved becomes visible while all
        // three panels stay, since this class still needs approval.
        await(() -> "Hủy đăng ký".contentEquals(register.getText()));
        assertEquals("Đăng ký lớp học thành công", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvApproved).getVisibility());
        assertTrue(notRegisteredShown(activity, 1) && notRegisteredShown(activity, 2) && notRegisteredShown(activity, 3));

        activity.findViewById(R.id.llGioithieu).performClick();
        register.performClick();
        await(() -> "Đăng ký".contentEquals(register.getText()));
        assertEquals("Hủy đăng ký thành công", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.tvApproved).getVisibility());
        // Cancelling removes minh's row from "classUsers" entirely.
        assertNull(registration(CLASS_GROUND, MINH));

        register.performClick();
        await(() -> "Hủy đăng ký".contentEquals(register.getText()));
        // Approval is made directly on the server, so only a screen opened afterwards can see it.
        approve(CLASS_GROUND, MINH);

        DetailOnlineClassActivity again = openClass(standIn.server(), CLASS_GROUND, "Quy trình phục vụ mặt đất");
        // An approved member gets no register button on the fresh screen, and no page shows the
        // panel.
        await(() -> again.findViewById(R.id.btnRegisterClass).getVisibility() == View.GONE);
        again.findViewById(R.id.llKetQuaHocTap).performClick();
        assertFalse(notRegisteredShown(again, 1) || notRegisteredShown(again, 2) || notRegisteredShown(again, 3));
    }

    @Test
    public void registersWhereNoApprovalIsNeededAndOpensALesson() throws Exception {
        TestSupport.login("minh.tran", "minh123");
        DetailOnlineClassActivity activity = openClass(standIn.server(), CLASS_TALK, "Kỹ năng giao tiếp với hành khách");
        await(() -> notRegisteredShown(activity, 1));
        activity.findViewById(R.id.llGioithieu).performClick();
        TestSupport.idleFor(3000); // the lesson list's own refresh after opening has passed
        activity.findViewById(R.id.btnRegisterClass).performClick();
        await(() -> activity.findViewById(R.id.btnRegisterClass).getVisibility() == View.GONE);
        // In this class registration takes effect at once, so the lesson page drops its panel
        // right away.
        assertFalse(notRegisteredShown(activity, 1));

        RecyclerView lessons = ListContentFragmentTest.lessons(activity);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop the screens started before (the main screen after signing in)
        }
        // The lesson row is tapped only after the earlier started screens are drained, so the next
        // intent read is the one this tap produced.
        ListContentFragmentTest.row(lessons, "Video: Chào hỏi").performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PlayVideoSynOnlineActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensANonPdfLessonFileWithItsType() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        DetailOnlineClassActivity activity = openClass(standIn.server(), CLASS_SAFETY, "An toàn bay cơ bản");
        // Registers png with the shadow MimeTypeMap so the app's extension lookup has an answer to
        // put on the intent.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop the screens started before (the main screen after signing in)
        }
        // Calls the listener directly; the file is never created, and only the type set on the
        // started intent is checked.
        activity.onOpenFileListener(new File(Environment.getExternalStorageDirectory(), "exit-map.png"), "c", "l");
        assertEquals("image/png", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void reCreatedClassScreenKeepsItsOwnClass() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailOnlineClassActivity.class);
        intent.putExtra("Id", CLASS_SAFETY);
        intent.putExtra("classTitle", "An toàn bay cơ bản");
        // The safety screen is built first and a second class screen is opened after it;
        // recreating the first must still show the safety class, not the class opened last.
        ActivityController<DetailOnlineClassActivity> safety = Robolectric.buildActivity(DetailOnlineClassActivity.class, intent).setup();
        openClass(standIn.server(), CLASS_TALK, "Kỹ năng giao tiếp với hành khách");
        DetailOnlineClassActivity again = safety.recreate().get();
        again.findViewById(R.id.llGioithieu).performClick();
        TextView about = again.findViewById(R.id.tvThongTinChung);
        await(() -> about.getText().length() > 0);
        assertTrue(about.getText().toString().contains("Khóa học bắt buộc về an toàn bay"));
    }

    /** Waits for the condition while the main looper's clock runs on (the app posts with delays). */
    public static void await(Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper on by 50 ms, so work the app posted with a delay
            // gets to run between checks.
            TestSupport.idleFor(50);
            return condition.call();
        });
    }

    /** Turns the pager to a page and tells whether that page shows its "not registered" panel. */
    static boolean notRegisteredShown(DetailOnlineClassActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(page);
        TestSupport.idleFor(100);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; the
        // fragment exists only once setCurrentItem and the idle have run, otherwise f is null and
        // this throws.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
        return f.getView().findViewById(R.id.rlNotRegister).getVisibility() == View.VISIBLE;
    }

    private JsonObject registration(String classId, String userId) {
        // Reads the table while holding the server's lock, the same lock it answers under, so the
        // read never overlaps a change.
        synchronized (standIn.server()) {
            return registrationRow(classId, userId);
        }
    }

    /**
     * Scans "classUsers" and returns the first row matching both ids, or null when there is none.
     */
    private JsonObject registrationRow(String classId, String userId) {
        for (JsonElement e : standIn.server().table("classUsers")) {
            JsonObject cu = e.getAsJsonObject();
            if (cu.get("classId").getAsString().equals(classId) && cu.get("userId").getAsString().equals(userId)) return cu;
        }
        return null;
    }

    /**
     * Posts to the server's approve endpoint for one class and user and requires a 200 reply
     * before the test goes on.
     */
    private void approve(String classId, String userId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(standIn.server().url() + "/standin/approve?classId=" + classId
                + "&userId=" + userId).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
