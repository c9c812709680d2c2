/*
 * Drives SurveyActivity, reached by clicking the survey row of class 01, against the survey tables
 * of the server held by standIn. The first test answers some questions and is refused on finishing
 * with a required question open. It then answers that question and checks the saved record, the
 * mark and the shape of the answers. The second test adds an empty part so the first start fails,
 * removes it and starts again. The third test seeds a completed record, so the screen shows a
 * finished message and closes. Table edits are made before openSurvey, so the screen reads the
 * changed data when it loads.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    /**
     * Id of the survey in the server tables, used both to look up and to seed survey records.
     */
    private static final String SURVEY_ID = "00000000-0000-0000-0008-000000000001";
    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Before
    public void setUp() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
    }

    /**
     * LessonList.open returns the intent the survey row started, which becomes this activity's
     * intent.
     */
    private SurveyActivity openSurvey() throws Exception {
        return Robolectric.buildActivity(SurveyActivity.class, LessonList.open(LessonList.SURVEY)).setup().get();
    }

    /** Shows the question (1-based) and picks its option. */
    private static void choose(ViewPager pager, int question, int option) {
        // Pager positions start at 0, hence question - 1; idling lets the page be built before it
        // is found by its "N." title prefix.
        pager.setCurrentItem(question - 1);
        TestSupport.idleFor(100);
        LessonList.option(LessonList.page(pager, question + "."), option).findViewById(R.id.llAnswer).performClick();
        TestSupport.idleFor(100);
    }

    private static void finishOnLastPage(ViewPager pager) {
        // Position 3 is the fourth and last page, where the finish button is clicked.
        pager.setCurrentItem(3);
        TestSupport.idleFor(100);
        LessonList.page(pager, "4.").findViewById(R.id.btnFinishKS).performClick();
    }

    @Test
    public void requiredAnswersFirstThenThanks() throws Exception {
        SurveyActivity survey = openSurvey();
        View start = survey.findViewById(R.id.btnCreateSurvey);
        // The start button shows only once the survey details have arrived.
        TestSupport.waitFor(() -> start.getVisibility() == View.VISIBLE);
        assertEquals("Khảo sát sau khoá học", ((TextView) survey.findViewById(R.id.tvTitle)).getText().toString());
        start.performClick();
        ViewPager pager = survey.findViewById(R.id.viewPager);
        TestSupport.waitFor(() -> pager.getVisibility() == View.VISIBLE);

        // Questions 1 and 2 are answered but not 3, so finishing must be refused with the
        // required-answers toast.
        choose(pager, 1, 0);
        choose(pager, 2, 1);
        finishOnLastPage(pager);
        assertEquals("Bạn phải trả lời hết các câu bắt buộc", ShadowToast.getTextOfLatestToast());

        choose(pager, 3, 1);
        finishOnLastPage(pager);
        // The screen closes only after the survey is accepted, so waiting on isFinishing puts the
        // record checks after the save.
        TestSupport.waitFor(survey::isFinishing);
        assertEquals("Cảm ơn bạn đã hoàn thành bài khảo sát!", ShadowToast.getTextOfLatestToast());
        JsonObject record = standIn.server().find("surveyUsers", "surveyId", SURVEY_ID);
        // completeStatus "1" marks the survey done; the third test seeds the same value to trigger
        // the finished message.
        assertEquals("1", record.get("completeStatus").getAsString());
        // Rất tốt 4 + Tài liệu đọc 1 + Dễ hiểu 2 + the app's row 1 (mark "1") for the unanswered question 4
        assertEquals("8", record.get("mark").getAsString());
        // an answer is an array of {row, col, mark} objects
        String answer = standIn.server().table("surveyAnswers").get(0).getAsJsonObject().get("answer").getAsString();
        // Only the first element is checked: it must be a JSON object, not a bare string or
        // number.
        assertTrue(JsonParser.parseString(answer).getAsJsonArray().get(0).isJsonObject());
    }

    @Test
    public void startingAgainAfterAFailedPartShowsEachQuestionOnce() throws Exception {
        // The test relies on find returning the stored survey, so adding to parts changes what the
        // screen loads next.
        JsonArray parts = standIn.server().find("surveys", "id", SURVEY_ID).getAsJsonArray("parts");
        JsonObject empty = new JsonObject();
        empty.addProperty("id", "sp-empty");
        empty.add("questions", new JsonArray());
        // A part with no questions makes the first start fail and bring the start button back.
        parts.add(empty);
        SurveyActivity survey = openSurvey();
        View start = survey.findViewById(R.id.btnCreateSurvey);
        TestSupport.waitFor(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        // Waiting for the button to reappear makes sure the failed start is over before the empty
        // part is removed.
        TestSupport.waitFor(() -> start.getVisibility() == View.VISIBLE);
        parts.remove(empty);
        start.performClick();
        ViewPager pager = survey.findViewById(R.id.viewPager);
        TestSupport.waitFor(() -> pager.getVisibility() == View.VISIBLE);
        // Four pages shows that questions loaded by the failed start were not kept and added again
        // to the second start's questions.
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void aSurveyAlreadyDoneSaysSoAndCloses() throws Exception {
        // A completed surveyUsers row for this survey and user id makes the screen refuse a new
        // run.
        JsonObject done = new JsonObject();
        done.addProperty("id", "su-1");
        done.addProperty("surveyId", SURVEY_ID);
        done.addProperty("userId", "00000000-0000-0000-0001-000000000001");
        done.addProperty("completeStatus", "1");
        standIn.server().table("surveyUsers").add(done);

        SurveyActivity survey = openSurvey();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The start button stays hidden while the message dialog is up.
        assertEquals(View.GONE, survey.findViewById(R.id.btnCreateSurvey).getVisibility());
        assertEquals("Bạn đã hoàn thành khảo sát. Xin cảm ơn!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The negative button dismisses the dialog, after which the screen must finish.
        LessonList.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.waitFor(survey::isFinishing);
    }
}
