/*
 * Runs each kind of lesson in the class screen under Robolectric against the local LMS server of
 * the standIn rule. Each test checks which screen a tapped row starts, what that screen loads, and
 * what the server stores afterwards. setUp signs in, opens the class and empties the queue of
 * started activities, so open() sees only the start its own tap caused. learning and logged read
 * the server's userLearnings and logs tables under the server object's lock. runAndLeave builds a
 * lesson screen, lets it run, tears it down and waits for END_VIEW before the tests read those
 * tables.
 */
package com.elvalin.elearning.search.onlineclass.adapter;

import static com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivityTest.CLASS_SAFETY;
import static com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivityTest.await;
import static com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivityTest.openClass;
import static com.elvalin.elearning.search.onlineclass.fragment.ListContentFragmentTest.lessons;
import static com.elvalin.elearning.search.onlineclass.fragment.ListContentFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.common.connecting.ServerPath;
import com.elvalin.elearning.common.library.customview.CustomVideoView;
import com.elvalin.elearning.common.library.customview.CustomWebViewActivity;
import com.elvalin.elearning.common.library.customview.TextHtmlActivity;
import com.elvalin.elearning.common.library.customview.ViewImageActivity;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;
import com.elvalin.elearning.search.onlineclass.activity.PlayVideoSynOnlineActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {

    /**
     * The classUserId that learningRow matches, so rows kept for other class users are never
     * returned.
     */
    private static final String HOA_IN_SAFETY = "00000000-0000-0000-0005-000000000001";

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();
    private DetailOnlineClassActivity classScreen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        classScreen = openClass(standIn.server(), CLASS_SAFETY, "An toàn bay cơ bản");
        list = lessons(classScreen);
        // Each getNextStartedActivity call removes one queued start and returns null once the
        // queue is empty, so this empty loop drains every start left over from signing in and
        // opening the class.
        while (shadowOf(classScreen).getNextStartedActivity() != null) {
            // drops the start of MainActivity after signing in
        }
    }

    /** Taps a lesson row and returns what the class screen started. */
    private Intent open(String title) throws Exception {
        row(list, title).performClick();
        // The row may start its screen only after the server answers, so this polls; peek leaves
        // the intent queued so the next line can take and return it.
        await(() -> shadowOf(classScreen).peekNextStartedActivity() != null);
        return shadowOf(classScreen).getNextStartedActivity();
    }

    /** The learning row the stand-in keeps for hoa and the lesson. */
    private JsonObject learning(String contentId) {
        synchronized (standIn.server()) { // the stand-in answers under its own lock
            return learningRow(contentId);
        }
    }

    /**
     * Scans the table in order and returns the first row matching both HOA_IN_SAFETY and the
     * content id, or null when none does; callers that chain get on the result then fail with a
     * NullPointerException.
     */
    private JsonObject learningRow(String contentId) {
        for (JsonElement e : standIn.server().table("userLearnings")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("classUserId").getAsString().equals(HOA_IN_SAFETY)
                    && l.get("classContentId").getAsString().equals(contentId)) return l;
        }
        return null;
    }

    /** The actions the stand-in logged for a lesson, oldest first. */
    private String logged(String contentId) {
        synchronized (standIn.server()) {
            return actions(contentId);
        }
    }

    private String actions(String contentId) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : standIn.server().table("logs")) {
            String data = e.getAsJsonObject().get("logData").getAsString();
            // Matches on the raw logData text, so any entry whose data mentions the id anywhere is
            // counted; its Action field is then read from the parsed JSON.
            if (data.contains(contentId)) {
                b.append(JsonParser.parseString(data).getAsJsonObject().get("Action").getAsString()).append(' ');
            }
        }
        // Entries are joined by single spaces and the trailing one trimmed: BEGIN_VIEW then
        // END_VIEW give "BEGIN_VIEW END_VIEW".
        return b.toString().trim();
    }

    /** Runs a started lesson screen through the stand-in's answers, then leaves it. */
    private <T extends Activity> T runAndLeave(Class<T> screen, Intent intent, String contentId) throws Exception {
        // setup takes the screen through create, start and resume; the 200 ms of idle clock let
        // its opening requests and callbacks run before it is left.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        TestSupport.idleFor(200);
        // Tearing the screen down makes it report leaving; the END_VIEW entry arrives
        // asynchronously, hence the wait before the caller inspects the tables.
        c.pause().stop().destroy();
        await(() -> logged(contentId).endsWith("END_VIEW"));
        return c.get();
    }

    @Test
    public void videoResumesAtTheServerPositionAndSendsItOnLeaving() throws Exception {
        String id = "00000000-0000-0000-0003-000000000102";
        Intent intent = open("Video giới thiệu");
        assertEquals(PlayVideoSynOnlineActivity.class.getName(), intent.getComponent().getClassName());
        PlayVideoSynOnlineActivity video = Robolectric.buildActivity(PlayVideoSynOnlineActivity.class, intent).setup().get();
        CustomVideoView player = video.findViewById(R.id.videoPlayer);
        ShadowVideoView shadow = shadowOf(player);
        // The player gets its listener and URI only after the screen has its data, so this waits
        // before checking the URI built from SERVER_VIEW_FILE.
        await(() -> shadow.getOnPreparedListener() != null);
        assertEquals(ServerPath.SERVER_VIEW_FILE + "intro-safety.mp4", shadow.getVideoURIString());

        // Firing onPrepared by hand makes the player count as ready; the screen then seeks to the
        // position the server stored, which reads back as 45000 ms.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(45000, player.getCurrentPosition());
        player.seekTo(83500);
        video.findViewById(R.id.imvBack).performClick();
        await(() -> logged(id).endsWith("END_VIEW"));
        // The 83500 ms position reaches the server as "83", whole seconds with the fraction
        // dropped.
        assertEquals("83", learning(id).get("lastState").getAsString());
        // Compared whole, so both the order and the count of view entries for this id (two of
        // each) are checked.
        assertEquals("BEGIN_VIEW END_VIEW BEGIN_VIEW END_VIEW", logged(id));
    }

    @Test
    public void videoLeftBeforeItPlaysKeepsItsPositionAndPromptsNoMore() throws Exception {
        String id = "00000000-0000-0000-0003-000000000102";
        Intent intent = open("Video giới thiệu");
        Robolectric.buildActivity(PlayVideoSynOnlineActivity.class, intent).setup().get()
                .findViewById(R.id.imvBack).performClick();
        await(() -> logged(id).endsWith("END_VIEW"));
        Thread.sleep(500);
        // Leaving before onPrepared ever fired must leave the stored position as it was, so
        // lastState still reads "45" even after the extra pause.
        assertEquals("45", learning(id).get("lastState").getAsString());

        // A second visit is torn down at once, then the clock runs 16 minutes, past the 15-minute
        // prompt interval seen in unansweredLearningPromptClosesTheLesson; no dialog may appear,
        // so no prompt timer outlives the destroyed screen.
        Robolectric.buildActivity(PlayVideoSynOnlineActivity.class, intent).setup().pause().stop().destroy();
        TestSupport.idleFor(16 * 60 * 1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void imageOpensFromTheFileServer() throws Exception {
        String id = "00000000-0000-0000-0003-000000000104";
        Intent intent = open("Sơ đồ thoát hiểm");
        assertEquals(ViewImageActivity.class.getName(), intent.getComponent().getClassName());
        // The strUrl extra carries the file server's view path plus the image's file name.
        assertEquals(ServerPath.SERVER_VIEW_FILE + "exit-map.png", intent.getStringExtra("strUrl"));
        runAndLeave(ViewImageActivity.class, intent, id);
        assertEquals("BEGIN_VIEW END_VIEW", logged(id));
        // One view through runAndLeave is enough for the server to mark the image lesson finished.
        assertEquals("true", learning(id).get("isFinish").getAsString());
    }

    @Test
    public void linkScormTinCanAndZipOpenInTheWebView() throws Exception {
        // Each pair is a row title and its content id; index 1 is a SCORM package and index 2 a
        // TinCan one, both expected through the URL_SCORM template, while index 0 loads from the
        // server's uploads path and index 3 straight from SERVER_VIEW_FILE.
        String[][] lessons = {
                {"Trang tham khảo an toàn", "00000000-0000-0000-0003-000000000111"},
                {"Bài học SCORM", "00000000-0000-0000-0003-000000000112"},
                {"Bài học TinCan", "00000000-0000-0000-0003-000000000113"},
                {"Bộ tài liệu nén", "00000000-0000-0000-0003-000000000114"}};
        String[] expected = new String[4];
        String[] loaded = new String[4];
        for (int i = 0; i < lessons.length; i++) {
            Intent intent = open(lessons[i][0]);
            assertEquals(CustomWebViewActivity.class.getName(), intent.getComponent().getClassName());
            String learningId = learning(lessons[i][1]).get("id").getAsString();
            // The web screen gets the learning row's own id, which the SCORM URL also embeds.
            assertEquals(learningId, intent.getStringExtra("strLearningId"));
            expected[i] = scorm(learningId, i == 1 ? "scorm" : "tincan", i == 1 ? "preflight-scorm.zip"
                    : "evacuation-tincan.zip", lessons[i][1]);
            CustomWebViewActivity web = runAndLeave(CustomWebViewActivity.class, intent, lessons[i][1]);
            // Read after runAndLeave, this is the last URL the web view loaded during its run.
            loaded[i] = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals("BEGIN_VIEW END_VIEW", logged(lessons[i][1]));
        }
        assertEquals(standIn.server().url() + "/elearning.file.api/uploads/reference.html", loaded[0]);
        assertEquals(expected[1], loaded[1]);
        assertEquals(expected[2], loaded[2]);
        assertEquals(ServerPath.SERVER_VIEW_FILE + "safety-pack.zip", loaded[3]);
    }

    /**
     * Fills the %s slots of URL_SCORM left to right with the learning id, the login name, the
     * type, the full file URL, the content id and an empty value, then appends ENDPOINT_SCORM.
     */
    private static String scorm(String learningId, String type, String file, String contentId) {
        return ServerPath.URL_SCORM.replaceFirst("%s", learningId).replaceFirst("%s", "hoa.nguyen")
                .replaceFirst("%s", type).replaceFirst("%s", ServerPath.SERVER_VIEW_FILE + file)
                .replaceFirst("%s", contentId).replaceFirst("%s", "") + ServerPath.ENDPOINT_SCORM;
    }

    @Test
    public void htmlTextShowsTheLessonText() throws Exception {
        String id = "00000000-0000-0000-0003-000000000100";
        Intent intent = open("Lời chào khóa học");
        assertEquals(TextHtmlActivity.class.getName(), intent.getComponent().getClassName());
        TextHtmlActivity text = runAndLeave(TextHtmlActivity.class, intent, id);
        // The title view holds the row's title, and the body view the lesson text, checked by a
        // sentence it must contain.
        assertEquals("Lời chào khóa học", ((TextView) text.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) text.findViewById(R.id.html_text)).getText().toString()
                .contains("Chào mừng bạn đến với khóa An toàn bay cơ bản."));
        assertEquals("BEGIN_VIEW END_VIEW", logged(id));
    }

    @Test
    public void lessonWithUnmetConditionIsRefused() throws Exception {
        row(list, "Bài kiểm tra cuối khóa").performClick();
        // The refusal comes as a toast once the check completes, and no screen may be started.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bạn chưa đủ điều kiện học học phần này", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(classScreen).getNextStartedActivity());
    }

    @Test
    public void unansweredLearningPromptClosesTheLesson() throws Exception {
        Intent intent = open("Lời chào khóa học");
        // The class screen passes the prompt interval as alertClassLearning; the timings below fit
        // 15 minutes without a touch.
        assertEquals("15", intent.getStringExtra("alertClassLearning"));
        TextHtmlActivity text = Robolectric.buildActivity(TextHtmlActivity.class, intent).setup().get();
        TestSupport.idleFor(14 * 60 * 1000);
        int[] at = new int[2]; // the reader touches the text to scroll it: the wait starts again
        text.findViewById(R.id.html_text).getLocationInWindow(at);
        // Sent one pixel inside the text view's window position so the touch lands on html_text.
        text.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        TestSupport.idleFor(14 * 60 * 1000);
        // Only 14 minutes have passed since the touch, so even at 28 minutes in all no prompt
        // shows.
        assertNull(ShadowDialog.getLatestDialog());
        // 61 more seconds put the clock 15 min 1 s past the touch, beyond the interval, so the
        // prompt appears.
        TestSupport.idleFor(61 * 1000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Bạn có đang học không?",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertFalse(text.isFinishing());
        // Left unanswered for 6 seconds, the prompt closes and the lesson screen finishes.
        TestSupport.idleFor(6000);
        assertTrue(text.isFinishing());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void certificateErrorStopsTheWebLesson() throws Exception {
        Intent intent = open("Trang tham khảo an toàn");
        WebView page = Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get().findViewById(R.id.webView);
        // A one-element array lets the anonymous handler record its answer, since captured locals
        // must be effectively final.
        String[] answer = {""};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answer[0] = "proceed"; }
            @Override public void cancel() { answer[0] = "cancel"; }
        };
        // The SSL error is fed straight to the web view's client, with an untrusted certificate
        // for the lesson's own URL.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, handler,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("lms-portal.example", "?", new Date(), new Date()), intent.getStringExtra("strUrl")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        // Pressing the dialog's positive button ends in cancel, not proceed, so the page load is
        // abandoned.
        assertEquals("cancel", answer[0]);
    }
}
