/*
 * Tests the discussion tab of the class screen: listing, filtering by category, searching, and
 * adding, editing and deleting a topic. Each test checks what the list shows and what the server
 * logged. setUp turns on Robolectric's real spinner selection and signs in, and tearDown clears
 * that property again. openDiscussion returns the fragment once its three seeded topics show, and
 * titles and row lay the list out before reading it so its rows have view holders. Add and edit
 * run in their own screens, built from the intent the class screen started; their result is handed
 * back through receiveResult.
 */
package com.elvalin.elearning.search.onlineclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.search.onlineclass.activity.AddDiscussActivity;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;
import com.elvalin.elearning.search.onlineclass.activity.EditDiscussActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DiscussFragmentTest {

    /**
     * The topic constants are row titles as the list shows them, with the category in brackets
     * before the topic title.
     */
    public static final String CLASS_ID = "00000000-0000-0000-0002-000000000001";
    public static final String MY_TOPIC = "[Chương 1: Giới thiệu] Hỏi về quy định mang pin dự phòng";
    static final String OTHERS_TOPIC = "[Thảo luận chung] Lịch thực hành tại hiện trường";
    static final String SCORM_TOPIC = "[Chương 2: Thực hành] Bài SCORM không lưu tiến độ";

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Before
    public void setUp() throws Exception {
        // a spinner selection notifies its listener once, from the layout pass, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestSupport.login("hoa.nguyen", "hoa123");
    }

    @After
    public void tearDown() {
        // Cleared after each test so the setting does not carry over into other test classes run
        // in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Waits while letting the clock run, so layout passes (spinner selections, list rows) happen. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each poll first advances the clock 20 ms, so posted work and layout can run before the
        // condition is checked again.
        TestSupport.waitFor(() -> {
            TestSupport.idleFor(20);
            return condition.call();
        });
    }

    /** Opens the class the way the app's lists do, goes to its discussion page and waits for all its topics. */
    public static DiscussFragment openDiscussion() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailOnlineClassActivity.class);
        intent.putExtra("Id", CLASS_ID);
        intent.putExtra("classTitle", "An toàn bay cơ bản");
        intent.putExtra("createdDate", "");
        DetailOnlineClassActivity activity = Robolectric.buildActivity(DetailOnlineClassActivity.class, intent).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        TestSupport.idleFor(100);
        DiscussFragment discuss = null;
        // The loop keeps the last DiscussFragment found; if there is none, fragment stays null and
        // the wait below fails on it.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscussFragment) {
                discuss = (DiscussFragment) f;
            }
        }
        // Copied into a variable that is never reassigned, so the lambda below may capture it.
        DiscussFragment fragment = discuss;
        await(() -> titles(fragment).size() == 3);
        return fragment;
    }

    private static RecyclerView list(DiscussFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerViews);
        // An exact 1080 by 8000 pixel size is tall enough to lay out the few topics here; without
        // a layout, findViewHolderForAdapterPosition finds no holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** The titles of the rows shown, in order. */
    public static List<String> titles(DiscussFragment fragment) {
        RecyclerView list = list(fragment);
        List<String> titles = new ArrayList<>();
        // A list that is not VISIBLE yields no titles, and positions without a holder are skipped,
        // so a partly laid-out list gives a shorter result rather than an error.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                titles.add(((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText().toString());
            }
        }
        return titles;
    }

    public static View row(DiscussFragment fragment, String title) {
        RecyclerView list = list(fragment);
        // Returns the first row whose title equals the given text exactly, and fails the test with
        // an AssertionError when none does.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tvTitle)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the ⋮ icon and picks an entry of the popup menu it shows. */
    public static void chooseFromMenu(View option, String entry) {
        option.performClick();
        TestSupport.idleFor(20);
        // The 20 ms of idle clock let the popup show; its menu is the first ListView found in the
        // latest popup window's content.
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(entry)) {
                // Clicking the entry by position and id drives the menu's item listener without
                // needing a row view.
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    private static ListView findList(View view) {
        // Depth-first search: returns the view itself if it is a ListView, else the first one
        // found among its children in order, or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Builds the screen the activity started for a result; returns it with that request. */
    public static <T extends Activity> T startedForResult(Activity from, Class<T> screen, Intent[] request) {
        // Takes, and so removes, the next start made for a result; request hands that intent back
        // to the caller for a later receiveResult.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        request[0] = started;
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void browsesFiltersAndSearchesTopics() throws Exception {
        DiscussFragment fragment = openDiscussion();
        assertEquals(Arrays.asList(SCORM_TOPIC, OTHERS_TOPIC, MY_TOPIC), titles(fragment));
        assertEquals("2", ((TextView) row(fragment, MY_TOPIC).findViewById(R.id.tvCountComment)).getText().toString());

        Spinner categories = fragment.getView().findViewById(R.id.spSearch);
        // Spinner positions follow the server's categories: 1 and 3 filter to one topic each, and
        // 0 brings back all three.
        assertEquals("Thảo luận chung", categories.getItemAtPosition(1));
        categories.setSelection(1);
        await(() -> titles(fragment).equals(Arrays.asList(OTHERS_TOPIC)));
        assertEquals("Chương 1: Giới thiệu", categories.getItemAtPosition(3));
        categories.setSelection(3);
        await(() -> titles(fragment).equals(Arrays.asList(MY_TOPIC)));

        categories.setSelection(0);
        await(() -> titles(fragment).size() == 3);
        EditText search = fragment.getView().findViewById(R.id.edSearch);
        search.setText("scorm");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // both answers in: the second replaces the rows of the first
        TestSupport.waitFor(() -> standIn.server().log.stream().filter(l -> l.contains("key=scorm")).count() == 2);
        Thread.sleep(1000);
        await(() -> titles(fragment).equals(Arrays.asList(SCORM_TOPIC)));
    }

    @Test
    public void addsATopicThatAppearsInTheListButNotWithoutATitle() throws Exception {
        DiscussFragment fragment = openDiscussion();
        Activity classScreen = fragment.getActivity();
        fragment.getView().findViewById(R.id.fbAdd).performClick();
        Intent[] request = new Intent[1];
        AddDiscussActivity add = startedForResult(classScreen, AddDiscussActivity.class, request);
        Spinner categories = add.findViewById(R.id.spDanhMuc);
        // The category spinner fills from the server; all 5 entries must be there before a
        // position is picked.
        await(() -> categories.getCount() == 5);

        ((EditText) add.findViewById(R.id.edNoiDung)).setText("Có ai có tài liệu ôn tập không?");
        // Only the content is filled, so saving is refused with a toast and the screen stays open.
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Bạn phải nhập tiêu đề, nội dung của bài thảo luận.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        assertEquals("Chương 3: Đánh giá", categories.getItemAtPosition(4));
        categories.setSelection(4);
        TestSupport.idleFor(100);
        ((EditText) add.findViewById(R.id.edTieuDe)).setText("Tài liệu ôn tập");
        add.findViewById(R.id.btnSave).performClick();
        await(add::isFinishing);
        assertEquals("Thêm thảo luận thành công", ShadowToast.getTextOfLatestToast());
        // Exactly one POST to the topic endpoint, so the earlier refused save sent nothing.
        assertEquals(1, standIn.server().log.stream().filter(l -> l.startsWith("POST /elearning.lms.api/api/v1/LmsClassTopic")).count());

        // Hands the add screen's result code and intent back to the class screen with its original
        // request, which brings the new topic into the list.
        shadowOf(classScreen).receiveResult(request[0], shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        await(() -> titles(fragment).size() == 4);
        // The new topic comes first, with its category in brackets, and its author column shows
        // the signed-in login.
        assertEquals("[Chương 3: Đánh giá] Tài liệu ôn tập", titles(fragment).get(0));
        assertEquals("hoa.nguyen", ((TextView) row(fragment, "[Chương 3: Đánh giá] Tài liệu ôn tập")
                .findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void editsMyTopicFromTheListMenu() throws Exception {
        DiscussFragment fragment = openDiscussion();
        Activity classScreen = fragment.getActivity();
        chooseFromMenu(row(fragment, MY_TOPIC).findViewById(R.id.imvOption), "Sửa");
        Intent[] request = new Intent[1];
        EditDiscussActivity edit = startedForResult(classScreen, EditDiscussActivity.class, request);
        EditText title = edit.findViewById(R.id.edTieuDe);
        // The edit screen loads the topic from the server; the title appearing shows the load is
        // done, and the category spinner is already preselected to match.
        await(() -> title.getText().toString().equals("Hỏi về quy định mang pin dự phòng"));
        assertEquals("Chương 1: Giới thiệu", ((Spinner) edit.findViewById(R.id.spDanhMuc)).getSelectedItem());

        title.setText("Quy định mang pin dự phòng lên máy bay");
        edit.findViewById(R.id.btnSave).performClick();
        await(edit::isFinishing);
        // The edit screen reports success with the same toast text as the add screen.
        assertEquals("Thêm thảo luận thành công", ShadowToast.getTextOfLatestToast());
        // the content, not edited, keeps its markup
        assertTrue(standIn.server().find("topics", "title", "Quy định mang pin dự phòng lên máy bay")
                .get("content").getAsString().contains("<b>20.000 mAh</b>"));

        shadowOf(classScreen).receiveResult(request[0], shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        String edited = "[Chương 1: Giới thiệu] Quy định mang pin dự phòng lên máy bay";
        await(() -> titles(fragment).contains(edited));
        // Renaming keeps the topic's comment count at 2.
        assertEquals("2", ((TextView) row(fragment, edited).findViewById(R.id.tvCountComment)).getText().toString());
    }

    @Test
    public void deletesMyTopicWhileOthersTopicsHaveNoMenu() throws Exception {
        DiscussFragment fragment = openDiscussion();
        // Of the three topics, only the signed-in user's own shows the option icon; the other two
        // keep it GONE.
        assertEquals(View.GONE, row(fragment, OTHERS_TOPIC).findViewById(R.id.imvOption).getVisibility());
        assertEquals(View.GONE, row(fragment, SCORM_TOPIC).findViewById(R.id.imvOption).getVisibility());
        View option = row(fragment, MY_TOPIC).findViewById(R.id.imvOption);
        assertEquals(View.VISIBLE, option.getVisibility());

        chooseFromMenu(option, "Xóa");
        await(() -> titles(fragment).equals(Arrays.asList(SCORM_TOPIC, OTHERS_TOPIC)));
        // The delete request is logged with the topic's id at the end of the FrDelete path.
        assertTrue(standIn.server().log.contains("DELETE /elearning.lms.api/api/v1/LmsClassTopic/FrDelete/00000000-0000-0000-0011-000000000001"));
    }
}
