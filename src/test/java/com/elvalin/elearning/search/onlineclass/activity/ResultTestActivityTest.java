/*
 * Checks the screen that reviews a finished whole-course test. After signing in and marking the
 * intro video done, it opens the test's detail screen and clicks the single earlier result cell.
 * It then builds ResultTestActivity from the intent that click started. Next it moves the
 * ViewPager to a many-choice page, a fill-in-the-blanks page and a matching page, and compares
 * what each shows with the stored attempt. Pages are found by title prefix through
 * LessonList.page, and each page change is followed by idling so the page exists before it is
 * searched.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultTestActivityTest {

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Before
    public void setUp() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        // Runs before every test, so the test lesson that depends on the intro video can be opened
        // from the class list.
        LessonList.finishIntroVideo(standIn.server());
    }

    /**
     * An option counts as chosen when its answer icon was inflated from R.drawable.check;
     * Robolectric's drawable shadow records the resource id the drawable came from.
     */
    private static boolean checked(View option) {
        return shadowOf(((ImageView) option.findViewById(R.id.imvAnswer)).getDrawable()).getCreatedFromResId() == R.drawable.check;
    }

    /**
     * The right-answer label is visible only on correct options, so its visibility alone tells
     * right from wrong.
     */
    private static boolean markedRight(View option) {
        return option.findViewById(R.id.tvCorrectAns).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsMyChoicesTheRightAnswersAndExplanations() throws Exception {
        DetailTestActivity detail = LessonList.detailTest(LessonList.TEST_WHOLE);
        GridLayout marks = detail.findViewById(R.id.glResultTest);
        // Exactly one result cell means one earlier attempt exists; clicking it starts the result
        // screen, whose intent is read back just below.
        TestSupport.waitFor(() -> marks.getChildCount() == 1);
        marks.getChildAt(0).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ResultTestActivity result = Robolectric.buildActivity(ResultTestActivity.class, intent).setup().get();
        // Waiting for the mark 4/9 also makes sure the result data has loaded before any page is
        // read.
        TestSupport.waitFor(() -> TestSupport.text(result, R.id.tvMark).equals("4/9"));
        ViewPager pager = result.findViewById(R.id.viewPager);

        // many choices: I chose 2 only; 2 and 3 are right
        result.findViewById(R.id.tvNext).performClick();
        TestSupport.idleFor(100);
        View page = LessonList.page(pager, "Câu 2.");
        View two = LessonList.option(page, 0), three = LessonList.option(page, 1), four = LessonList.option(page, 2);
        // Three cases are covered: chosen and right, right but not chosen, and neither chosen nor
        // right, which proves wrong options carry no label.
        assertEquals(true, checked(two) && markedRight(two));
        assertEquals(true, !checked(three) && markedRight(three));
        assertEquals(true, !checked(four) && !markedRight(four));
        assertEquals("Đáp án đúng", TestSupport.text(three, R.id.tvCorrectAns));
        assertEquals("Giải thích: 2 và 3 chỉ chia hết cho 1 và chính nó; 4 = 2×2, 9 = 3×3.",
                ((TextView) page.findViewById(R.id.tvExplain)).getText().toString());

        // fill in the blanks: my words
        pager.setCurrentItem(4);
        // Pager position 4 is question 5; idling builds that page before it is looked up by its
        // title.
        TestSupport.idleFor(100);
        ViewGroup blanks = LessonList.page(pager, "Câu 5.").findViewById(R.id.llAddFillBlank);
        // The blank fields are refilled from the stored attempt, in blank order.
        assertEquals("Đông", ((EditText) blanks.getChildAt(0).findViewById(R.id.edAnswer)).getText().toString());
        assertEquals("Bắc", ((EditText) blanks.getChildAt(1).findViewById(R.id.edAnswer)).getText().toString());

        // matching: each country with the capital I put beside it
        pager.setCurrentItem(5);
        TestSupport.idleFor(100);
        ViewGroup pairs = LessonList.page(pager, "Câu 6.").findViewById(R.id.llMatchQuestion);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < pairs.getChildCount(); i++) {
            View pair = pairs.getChildAt(i);
            // Both titles use R.id.tvTitle, so the answer's title is looked up inside rlAddAnswer,
            // keeping it apart from the row's own item title.
            shown.add(TestSupport.text(pair, R.id.tvTitle) + " - " + TestSupport.text(pair.findViewById(R.id.rlAddAnswer), R.id.tvTitle));
        }
        // Two capitals are swapped, so the screen must show the pairs as the user placed them, not
        // the right pairs.
        assertEquals("[Việt Nam - Hà Nội, Nhật Bản - Paris, Pháp - Tokyo]", shown.toString());
    }
}
