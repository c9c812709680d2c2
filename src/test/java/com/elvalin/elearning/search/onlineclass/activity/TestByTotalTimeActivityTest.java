/*
 * Tests the whole-course test, in which one clock covers all seven questions. startTest opens the
 * lesson's detail screen, starts the test and waits for "1/7". It keeps detail and start so a test
 * can later hand the detail screen a result for that exact intent. answered() raises answersSent
 * by one and waits until the server log holds at least that many UpdateAnswerByQuestion lines, so
 * each answer step must produce one save. Helpers find matching rows and answer tiles, simulate
 * drag drops, jump through the bottom-sheet question grid and read the stored matching pairs back
 * as "key Id" strings.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.common.library.customview.BottomSheetMenu;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestByTotalTimeActivityTest {

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Before
    public void setUp() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        // The whole-course test lesson needs the intro video finished before its row can open it.
        LessonList.finishIntroVideo(standIn.server());
    }

    /**
     * Running total of saves expected on the server; a test resets it after saves that were made
     * without calling answered().
     */
    private int answersSent;

    /** Waits for the stand-in to store one more answer. */
    private void answered() throws Exception {
        answersSent++;
        // Using >= lets a step pass once its own save has arrived, even when the log already holds
        // more calls than expected.
        TestSupport.waitFor(() -> standIn.server().log.stream().filter(l -> l.contains("UpdateAnswerByQuestion")).count() >= answersSent);
    }

    private DetailTestActivity detail;
    private Intent start;

    /** Starts the whole test from its lesson screen and waits for question 1 of 7. */
    private ActivityController<TestByTotalTimeActivity> startTest() throws Exception {
        detail = LessonList.detailTest(LessonList.TEST_WHOLE);
        detail.findViewById(R.id.btnLamBai).performClick();
        // The started intent is kept so a result can later be returned to the detail screen for
        // this intent.
        start = shadowOf(detail).getNextStartedActivity();
        ActivityController<TestByTotalTimeActivity> controller = Robolectric.buildActivity(TestByTotalTimeActivity.class, start).setup();
        TestByTotalTimeActivity test = controller.get();
        // "1/7" in tvOption means question 1 of seven is showing and the questions have loaded.
        TestSupport.waitFor(() -> TestSupport.text(test, R.id.tvOption).equals("1/7"));
        return controller;
    }

    @Test
    public void answersJumpsSubmitsAndSeesTheMark() throws Exception {
        ActivityController<TestByTotalTimeActivity> controller = startTest();
        TestByTotalTimeActivity test = controller.get();
        ViewPager pager = test.findViewById(R.id.viewPager);

        // one choice: Hà Nội (right)
        LessonList.option(LessonList.page(pager, "Câu 1."), 0).findViewById(R.id.llAnswer).performClick();
        answered();
        // many choices: 2 and 3 (right)
        test.findViewById(R.id.tvNext).performClick();
        TestSupport.idleFor(100);
        // The two options of the many-choice question are clicked one at a time, and each click
        // sends its own save.
        LessonList.option(LessonList.page(pager, "Câu 2."), 0).findViewById(R.id.llAnswer).performClick();
        answered();
        TestSupport.idleFor(100);
        LessonList.option(LessonList.page(pager, "Câu 2."), 1).findViewById(R.id.llAnswer).performClick();
        answered();
        // true/false: Sai (wrong)
        test.findViewById(R.id.tvNext).performClick();
        TestSupport.idleFor(100);
        LessonList.option(LessonList.page(pager, "Câu 3."), 1).findViewById(R.id.llAnswer).performClick();
        answered();

        // jump to question 5 with the bottom sheet: fill in the blanks (right)
        jumpTo(test, 4);
        // After jumpTo(test, 4) the fifth page is current, so it can be looked up by its title.
        View blanks = LessonList.page(pager, "Câu 5.");
        ViewGroup fields = blanks.findViewById(R.id.llAddFillBlank);
        ((EditText) fields.getChildAt(0).findViewById(R.id.edAnswer)).setText("Đông");
        ((EditText) fields.getChildAt(1).findViewById(R.id.edAnswer)).setText("Tây");
        // Typed text is sent only when the save button is clicked, which is why answered() follows
        // this click and not the setText calls.
        blanks.findViewById(R.id.btnSaveFillBlank).performClick();
        answered();

        // jump to question 7: pull-down, first C then Java (right)
        jumpTo(test, 6);
        Spinner pullDown = LessonList.page(pager, "Câu 7.").findViewById(R.id.spPulldown);
        // Each selection change sends a save, so index 2 followed by index 1 gives two saves, and
        // the later one is kept.
        pullDown.setSelection(2);
        TestSupport.idleFor(100);
        answered();
        pullDown.setSelection(1);
        TestSupport.idleFor(100);
        answered();

        // The refused submit uses the last page's finish button; the click that follows submits
        // for real.
        LessonList.submitRefused(standIn.server(), test, LessonList.page(pager, "Câu 7.").findViewById(R.id.btnFinishKS));
        LessonList.page(pager, "Câu 7.").findViewById(R.id.btnFinishKS).performClick();
        LessonList.clickDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(test::isFinishing);
        assertEquals("Nộp bài thành công.", ShadowToast.getTextOfLatestToast());
        // 1 + 1 + 0 + 2 + 1 of 9 (the true/false is wrong, yes/no and matching unanswered)
        JsonObject attempt = null;
        // The loop leaves attempt pointing at the last row of attempts, the one just submitted.
        for (int i = 0; i < standIn.server().table("attempts").size(); i++) {
            attempt = standIn.server().table("attempts").get(i).getAsJsonObject();
        }
        assertEquals("5", attempt.get("mark").getAsString());

        // Returning result code 2 for the start intent makes the detail screen reload its results,
        // so a second cell shows this attempt and the try count becomes 2.
        shadowOf(detail).receiveResult(start, 2, new Intent());
        GridLayout marks = detail.findViewById(R.id.glResultTest);
        TestSupport.waitFor(() -> marks.getChildCount() == 2);
        assertEquals("5/9", ((TextView) marks.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("2", TestSupport.text(detail, R.id.tvSoLanDaThi));
    }

    @Test
    public void leavingAndComingBackGoesOnWithTheSameAttempt() throws Exception {
        ActivityController<TestByTotalTimeActivity> controller = startTest();
        TestByTotalTimeActivity test = controller.get();
        ViewPager pager = test.findViewById(R.id.viewPager);
        LessonList.option(LessonList.page(pager, "Câu 1."), 0).findViewById(R.id.llAnswer).performClick();
        answered();
        jumpTo(test, 5);
        // Drops Hà Nội on the Việt Nam row of question 6 and waits for its save.
        drop(tile(LessonList.page(pager, "Câu 6."), "Hà Nội"), row(LessonList.page(pager, "Câu 6."), "Việt Nam"));
        answered();
        pullDown(test, 2);
        jumpTo(test, 0);
        // Keeps the current page view so that the page rebuilt after the restart can be told apart
        // from it.
        View before = LessonList.page(pager, "Câu 1.");

        // Stopping and restarting makes the screen call StartTest a second time; the table must
        // still hold two attempts, so the same attempt goes on.
        controller.pause().stop().restart().start().resume();
        TestSupport.idleFor(100);
        TestSupport.waitFor(() -> standIn.server().log.stream().filter(l -> l.contains("StartTest")).count() == 2);
        TestSupport.waitFor(() -> LessonList.page(pager, "Câu 1.") != null && LessonList.page(pager, "Câu 1.") != before);
        assertEquals(2, standIn.server().table("attempts").size());

        // matching: the saved pair is on its row and goes out with a new one; a taken row takes no
        // second answer; an answer put back in another answer's slot leaves its own pair
        jumpTo(test, 5);
        View matching = LessonList.page(pager, "Câu 6.");
        // The saved pair is drawn back on its row after the reload.
        assertEquals("Hà Nội", TestSupport.text(row(matching, "Việt Nam"), R.id.tvTitle));
        drop(tile(matching, "Tokyo"), row(matching, "Nhật Bản"));
        // Dropping Tokyo on Nhật Bản sends the full list, which now holds both pairs.
        TestSupport.waitFor(() -> pairs().equals("[o1-6-1 a1-6-1, o1-6-2 a1-6-2]"));
        drop(tile(matching, "Paris"), row(matching, "Việt Nam"));
        // A row that already holds Hà Nội refuses Paris, so it still has a single child.
        assertEquals(1, ((ViewGroup) row(matching, "Việt Nam")).getChildCount());
        ViewGroup slots = matching.findViewById(R.id.llMatchAnswer);
        // Dropping Hà Nội on the second answer slot takes it off its row, leaving only the second
        // pair stored.
        drop(tile(matching, "Hà Nội"), slots.getChildAt(1).findViewById(R.id.rlAnswer));
        TestSupport.waitFor(() -> pairs().equals("[o1-6-2 a1-6-2]"));

        // pull-down: the saved C changed to Java stays Java when the page is built again
        answersSent = (int) standIn.server().log.stream().filter(l -> l.contains("UpdateAnswerByQuestion")).count();
        pullDown(test, 1);
        pager.setCurrentItem(0, false);
        TestSupport.idleFor(100);
        jumpTo(test, 6);
        // Coming back to page 7 rebuilds it and sends one more save; the stored answer must stay
        // a1-7-1, so the rebuilt spinner kept the new choice.
        answered();
        TestSupport.waitFor(() -> standIn.server().table("attempts").get(1).getAsJsonObject().getAsJsonObject("answers")
                .getAsJsonObject("q1-7").get("answer").toString().equals("[\"a1-7-1\"]"));

        // paused alone (a dialog over it), the clock still ticks once a second
        controller.pause().resume();
        int ticks = ShadowLog.getLogsForTag("TestByTotalTimeActivity").size();
        TestSupport.idleFor(5000);
        // The activity logs once per tick under its own tag, so five seconds must add five
        // entries, give or take one.
        assertEquals(5, ShadowLog.getLogsForTag("TestByTotalTimeActivity").size() - ticks, 1);

        // Going back and returning the result makes the detail screen offer to continue the
        // unfinished attempt.
        test.onBackPressed();
        shadowOf(detail).receiveResult(start, 2, new Intent());
        TestSupport.waitFor(() -> TestSupport.text(detail, R.id.btnLamBai).equals("Tiếp tục làm bài"));
    }

    /** Picks the row of question 7's pull-down and waits for the answer to go out. */
    private void pullDown(TestByTotalTimeActivity test, int row) throws Exception {
        jumpTo(test, 6);
        ((Spinner) LessonList.page(test.findViewById(R.id.viewPager), "Câu 7.").findViewById(R.id.spPulldown)).setSelection(row);
        TestSupport.idleFor(100);
        answered();
    }

    /** The answer area of the matching question's row of the item. */
    private static View row(View page, String item) {
        // Returns null when no row has the item, so a later use of the result then throws.
        ViewGroup rows = page.findViewById(R.id.llMatchQuestion);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (TestSupport.text(rows.getChildAt(i), R.id.tvTitle).equals(item)) {
                return rows.getChildAt(i).findViewById(R.id.rlAddAnswer);
            }
        }
        return null;
    }

    /** The answer tile with the text, wherever it lies on the page. */
    private static View tile(View page, String answer) {
        ArrayList<View> found = new ArrayList<>();
        page.findViewsWithText(found, answer, View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches text that contains the answer, ignoring case, and the first
        // view found in tree order is taken.
        return found.get(0);
    }

    /** Drops the tile on the area, as a drag that ends there does. */
    private static void drop(View tile, View area) {
        // A drag-started event followed by a drop on the area is what its drag listener needs; the
        // tile goes with both events as the event's local state.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            area.dispatchDragEvent(DragEvent.obtain(action, 0, 0, 0, 0, 0, tile, null, null, null, null, false));
        }
    }

    /** The matching question's pairs the stand-in holds, as "item answer". */
    private String pairs() {
        List<String> pairs = new ArrayList<>();
        // Always reads attempts row 1, the attempt this test started after the earlier one in row
        // 0.
        JsonObject answers = standIn.server().table("attempts").get(1).getAsJsonObject().getAsJsonObject("answers");
        for (JsonElement e : answers.getAsJsonObject("q1-6").getAsJsonArray("answer")) {
            JsonObject pair = e.getAsJsonObject();
            // Each entry is rendered as its key and the Id inside its data object.
            pairs.add(pair.get("key").getAsString() + " " + pair.getAsJsonObject("data").get("Id").getAsString());
        }
        return pairs.toString();
    }

    /** Opens the question grid from "i/N" and picks the question. */
    private static void jumpTo(TestByTotalTimeActivity test, int position) {
        // Clicking the "i/N" counter opens a BottomSheetMenu fragment that holds the question
        // grid.
        test.findViewById(R.id.tvOption).performClick();
        TestSupport.idleFor(100);
        for (Fragment f : test.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetMenu) {
                GridView grid = f.getView().findViewById(R.id.gridView);
                // performItemClick passes the position to the grid's item listener even with a
                // null view and id 0.
                grid.performItemClick(null, position, 0);
            }
        }
        // Idling lets the pager move to the picked page before it is searched.
        TestSupport.idleFor(100);
    }
}
