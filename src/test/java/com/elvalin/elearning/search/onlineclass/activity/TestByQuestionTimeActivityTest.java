/*
 * Tests the mode where each question has its own timer, using the per-question test lesson of
 * class 01. setUp signs in and checks that the detail screen shows the per-question timing and 5
 * minutes. It then starts the test and waits for the first question. The fields test and pager
 * hold the running screen and are replaced when a test rebuilds it. Progress is judged from the
 * server's request log through requests() and from which option icons show checked. The tests
 * cover re-choosing a saved answer, a refused answer, timeouts online and offline, and a full run
 * that ends with a refused submit and then an accepted one.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestByQuestionTimeActivityTest {

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();
    /**
     * Replaced when a test rebuilds the activity from the same intent, so the helpers always read
     * the current screen.
     */
    private TestByQuestionTimeActivity test;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        DetailTestActivity detail = LessonList.detailTest(LessonList.TEST_PER_QUESTION);
        assertEquals("Theo câu hỏi", TestSupport.text(detail, R.id.tvThoiGianType));
        assertEquals("5 phút", TestSupport.text(detail, R.id.tvThoiGian));
        detail.findViewById(R.id.btnLamBai).performClick();
        // Robolectric records started activities rather than launching them, so the test screen is
        // built by hand from the intent the button started.
        test = Robolectric.buildActivity(TestByQuestionTimeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        pager = test.findViewById(R.id.viewPager);
        // In this mode every page title begins "Câu 1. ", so questions are told apart only by the
        // text after that prefix.
        showing("1 byte");
    }

    /** Waits until the pager shows the question. */
    private void showing(String question) throws Exception {
        TestSupport.waitFor(() -> LessonList.page(pager, "Câu 1. " + question) != null);
    }

    private long requests(String path) {
        // Counts every logged request whose line contains the path, so a value of 2 means two such
        // calls since the rule started.
        return standIn.server().log.stream().filter(l -> l.contains(path)).count();
    }

    /** Which options of the page show checked. */
    private static String checked(View page) {
        // Builds, for example, "[false, true, false]" when only the second of three options shows
        // R.drawable.check.
        List<Boolean> checks = new ArrayList<>();
        ViewGroup options = page.findViewById(R.id.llAddQuestion);
        for (int i = 0; i < options.getChildCount(); i++) {
            ImageView mark = options.getChildAt(i).findViewById(R.id.imvAnswer);
            checks.add(shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.check);
        }
        return checks.toString();
    }

    @Test
    public void aSavedChoiceChangedOnReturnStaysAloneAndARefusedChoiceSaysSo() throws Exception {
        LessonList.option(LessonList.page(pager, "Câu 1. 1 byte"), 1).findViewById(R.id.llAnswer).performClick();
        // The choice is saved before leaving, so the rebuilt screen has a stored answer to
        // restore.
        TestSupport.waitFor(() -> requests("UpdateAnswerByQuestion") == 1);
        test.onBackPressed();
        // A new activity from the same intent plays the part of returning to the test; it must
        // load the saved choice rather than start blank.
        test = Robolectric.buildActivity(TestByQuestionTimeActivity.class, test.getIntent()).setup().get();
        pager = test.findViewById(R.id.viewPager);
        showing("1 byte");
        assertEquals("[false, true, false]", checked(LessonList.page(pager, "Câu 1. 1 byte")));
        LessonList.option(LessonList.page(pager, "Câu 1. 1 byte"), 0).findViewById(R.id.llAnswer).performClick();
        TestSupport.idleFor(100);
        // Choosing option 0 clears option 1, leaving a single check, and sends a second save.
        assertEquals("[true, false, false]", checked(LessonList.page(pager, "Câu 1. 1 byte")));
        TestSupport.waitFor(() -> requests("UpdateAnswerByQuestion") == 2);

        // Blanking the attempt's userId makes the server refuse the next save, which the screen
        // reports with the connection error toast.
        standIn.server().table("attempts").get(1).getAsJsonObject().addProperty("userId", "");
        LessonList.option(LessonList.page(pager, "Câu 1. 1 byte"), 2).findViewById(R.id.llAnswer).performClick();
        TestSupport.waitFor(() -> "Không kết nối được tới máy chủ".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void timeRunningOutMovesOnOneQuestion() throws Exception {
        // Idling 63 seconds passes the first question's time; exactly one NextQuestion call must
        // follow, so the test moves on by a single question.
        TestSupport.idleFor(63000);
        showing("HTTP");
        assertEquals(1, requests("NextQuestion"));
    }

    @Test
    public void timeRunningOutOfflineEndsTheTestOnceOnline() throws Exception {
        // Moves by hand to the fifth and last question, each move confirmed in a dialog, so the
        // next timeout has no question left to move to.
        for (String next : new String[]{"HTTP", "Những trình duyệt", "Ngôn ngữ đánh dấu", "Mật khẩu"}) {
            test.findViewById(R.id.tvNext).performClick();
            LessonList.clickDialog(DialogInterface.BUTTON_POSITIVE);
            showing(next);
        }
        ConnectivityManager network = (ConnectivityManager) test.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network info the app reads as offline; during the 35 seconds the last
        // question's time runs out, but no EndTest may be sent.
        shadowOf(network).setActiveNetworkInfo(null);
        TestSupport.idleFor(35000);
        assertEquals(0, requests("EndTest"));
        // Restoring the saved network info brings the app back online, after which exactly one
        // EndTest must go out.
        shadowOf(network).setActiveNetworkInfo(online);
        TestSupport.idleFor(2000);
        TestSupport.waitFor(() -> requests("EndTest") == 1);
    }

    @Test
    public void answersGoesOnAndSubmits() throws Exception {
        // The finish button stays hidden on the first question.
        assertEquals(View.GONE, LessonList.page(pager, "Câu 1. 1 byte").findViewById(R.id.btnFinishKS).getVisibility());
        LessonList.option(LessonList.page(pager, "Câu 1. 1 byte"), 1).findViewById(R.id.llAnswer).performClick();
        TestSupport.waitFor(() -> requests("UpdateAnswerByQuestion") == 1);

        test.findViewById(R.id.tvNext).performClick();
        LessonList.clickDialog(DialogInterface.BUTTON_POSITIVE);
        showing("HTTP");
        LessonList.option(LessonList.page(pager, "Câu 1. HTTP"), 0).findViewById(R.id.llAnswer).performClick();
        TestSupport.waitFor(() -> requests("UpdateAnswerByQuestion") == 2);

        for (String next : new String[]{"Những trình duyệt", "Ngôn ngữ đánh dấu", "Mật khẩu"}) {
            test.findViewById(R.id.tvNext).performClick();
            LessonList.clickDialog(DialogInterface.BUTTON_POSITIVE);
            showing(next);
        }
        // The first submit is refused and the screen stays open; submitRefused puts the userId
        // back, so the next submit is accepted.
        LessonList.submitRefused(standIn.server(), test, test.findViewById(R.id.tvNext));
        test.findViewById(R.id.tvNext).performClick();
        LessonList.clickDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(test::isFinishing);
        assertEquals("Nộp bài thành công.", ShadowToast.getTextOfLatestToast());
        // The accepted submit stores its mark on attempts row 1, the same row whose userId was
        // blanked for the refusal.
        assertEquals("2", standIn.server().table("attempts").get(1).getAsJsonObject().get("mark").getAsString());
    }
}
