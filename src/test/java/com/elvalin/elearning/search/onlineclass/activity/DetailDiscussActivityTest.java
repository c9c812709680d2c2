/*
 * Tests the discussion topic screen reached by tapping the signed-in user's topic in a class's
 * discussion list, using helpers taken from DiscussFragmentTest. It covers editing the topic
 * through the edit screen and passing that screen's result back by hand. It also covers posting,
 * editing and deleting comments with the comment counter following along, and deleting the topic,
 * which closes the screen. Two failure paths are checked as well: saving a topic the server has
 * already dropped, and saving when no categories are sent. Each test signs in as the same user and
 * runs with a system property that setUp sets and tearDown clears.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import static com.elvalin.elearning.TestSupport.text;
import static com.elvalin.elearning.search.onlineclass.fragment.DiscussFragmentTest.CLASS_ID;
import static com.elvalin.elearning.search.onlineclass.fragment.DiscussFragmentTest.MY_TOPIC;
import static com.elvalin.elearning.search.onlineclass.fragment.DiscussFragmentTest.await;
import static com.elvalin.elearning.search.onlineclass.fragment.DiscussFragmentTest.chooseFromMenu;
import static com.elvalin.elearning.search.onlineclass.fragment.DiscussFragmentTest.openDiscussion;
import static com.elvalin.elearning.search.onlineclass.fragment.DiscussFragmentTest.row;
import static com.elvalin.elearning.search.onlineclass.fragment.DiscussFragmentTest.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.search.onlineclass.fragment.DiscussFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailDiscussActivityTest {

    /**
     * Id of the seeded topic shown under the MY_TOPIC title; tests look it up in the server's
     * "topics" table.
     */
    private static final String MY_TOPIC_ID = "00000000-0000-0000-0011-000000000001";
    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Before
    public void setUp() throws Exception {
        // System properties live for the whole JVM, so tearDown clears this one to keep it from
        // reaching other test classes.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestSupport.login("hoa.nguyen", "hoa123");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Taps my topic in the class's discussion list and waits for the topic screen to show it. */
    private DetailDiscussActivity openMyTopic() throws Exception {
        DiscussFragment fragment = openDiscussion();
        row(fragment, MY_TOPIC).performClick();
        // The request intent is not needed here, so a throwaway one-slot array takes it.
        DetailDiscussActivity detail = startedForResult(fragment.getActivity(), DetailDiscussActivity.class, new Intent[1]);
        // The seeded topic carries two comments; waiting for both makes sure loading has finished
        // before the caller acts.
        await(() -> comments(detail).size() == 2);
        return detail;
    }

    /** "author: text" of each comment shown. */
    private static List<String> comments(DetailDiscussActivity detail) {
        LinearLayout list = detail.findViewById(R.id.llComment);
        List<String> comments = new ArrayList<>();
        // Entries follow the order of llComment's children, which is the order the screen shows
        // them in.
        for (int i = 0; i < list.getChildCount(); i++) {
            comments.add(text(list.getChildAt(i), R.id.tvUserName) + ": " + text(list.getChildAt(i), R.id.tvDescription));
        }
        return comments;
    }

    /**
     * getChildAt returns null for an index outside the list, so callers get a NullPointerException
     * on a missing comment.
     */
    private static View comment(DetailDiscussActivity detail, int index) {
        return ((LinearLayout) detail.findViewById(R.id.llComment)).getChildAt(index);
    }

    @Test
    public void editsMyTopicFromTheTopic() throws Exception {
        DetailDiscussActivity detail = openMyTopic();
        assertEquals("Hỏi về quy định mang pin dự phòng", text(detail.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("Pin dự phòng trên 20.000 mAh có được mang lên máy bay không?",
                text(detail.getWindow().getDecorView(), R.id.tvDescription).trim());

        // chooseFromMenu picks the popup item by its shown label, here the edit entry.
        chooseFromMenu(detail.findViewById(R.id.imvOption), "Sửa");
        // One-slot array that receives the request intent, so the edit screen's result can be
        // delivered back to this exact request below.
        Intent[] request = new Intent[1];
        EditDiscussActivity edit = startedForResult(detail, EditDiscussActivity.class, request);
        EditText content = edit.findViewById(R.id.edNoiDung);
        // The edit screen loads the topic from the server; typing before it arrives would let the
        // late load overwrite the new text.
        await(() -> content.getText().toString().startsWith("Pin dự phòng"));
        content.setText("Pin dự phòng 20.000 mAh có được mang theo người không?");
        edit.findViewById(R.id.btnSave).performClick();
        await(edit::isFinishing);

        // The two activities were built separately, so the edit screen's result code and intent
        // are passed to the topic screen by hand.
        shadowOf(detail).receiveResult(request[0], shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        await(() -> text(detail.getWindow().getDecorView(), R.id.tvDescription)
                .equals("Pin dự phòng 20.000 mAh có được mang theo người không?"));
        // Only the content was changed, so the title must come back as it was.
        assertEquals("Hỏi về quy định mang pin dự phòng", text(detail.getWindow().getDecorView(), R.id.tvTitle));
    }

    @Test
    public void addsEditsAndDeletesMyComments() throws Exception {
        DetailDiscussActivity detail = openMyTopic();
        // Of the two seeded comments only the second shows its option button; it is the one the
        // signed-in user may change.
        assertEquals(View.GONE, comment(detail, 0).findViewById(R.id.imvOption).getVisibility());
        assertEquals(View.VISIBLE, comment(detail, 1).findViewById(R.id.imvOption).getVisibility());
        EditText box = detail.findViewById(R.id.edtWriteComment);

        // Text made only of spaces counts as empty: a toast appears and nothing is posted.
        box.setText("   ");
        detail.findViewById(R.id.imvPostComment).performClick();
        assertEquals("Bạn chưa nhập bình luận", ShadowToast.getTextOfLatestToast());

        box.setText("Em mang pin 10.000 mAh được chứ ạ?");
        detail.findViewById(R.id.imvPostComment).performClick();
        await(() -> comments(detail).size() == 3);
        assertEquals("hoa.nguyen: Em mang pin 10.000 mAh được chứ ạ?", comments(detail).get(2));
        // Comments are stored in the same "topics" table, carrying the class id of the discussion
        // they belong to.
        assertEquals(CLASS_ID, standIn.server().find("topics", "content", "Em mang pin 10.000 mAh được chứ ạ?").get("classId").getAsString());
        assertEquals("3", text(detail.getWindow().getDecorView(), R.id.tvCountComment));
        // The write box is cleared after a successful post.
        assertEquals("", box.getText().toString());

        // Editing a comment reuses the write box: the old text is loaded into it and the same post
        // button saves it, so the count stays at three instead of growing.
        chooseFromMenu(comment(detail, 2).findViewById(R.id.imvOption), "Sửa");
        assertEquals("Em mang pin 10.000 mAh được chứ ạ?", box.getText().toString());
        box.setText("Em mang pin 10.000 mAh trong hành lý xách tay được chứ ạ?");
        detail.findViewById(R.id.imvPostComment).performClick();
        await(() -> comments(detail).get(2).equals("hoa.nguyen: Em mang pin 10.000 mAh trong hành lý xách tay được chứ ạ?"));
        assertEquals(3, comments(detail).size());

        // Deleting the comment at index 1 moves the edited one up from index 2 to index 1, and the
        // counter drops to "2".
        chooseFromMenu(comment(detail, 1).findViewById(R.id.imvOption), "Xóa");
        await(() -> comments(detail).size() == 2);
        assertEquals("hoa.nguyen: Em mang pin 10.000 mAh trong hành lý xách tay được chứ ạ?", comments(detail).get(1));
        assertEquals("2", text(detail.getWindow().getDecorView(), R.id.tvCountComment));
    }

    @Test
    public void deletingMyTopicClosesIt() throws Exception {
        DetailDiscussActivity detail = openMyTopic();
        chooseFromMenu(detail.findViewById(R.id.imvOption), "Xóa");
        await(detail::isFinishing);
        assertNull(standIn.server().find("topics", "id", MY_TOPIC_ID));
    }

    @Test
    public void savingATopicWithoutItsDetailSaysSo() throws Exception {
        DetailDiscussActivity detail = openMyTopic();
        chooseFromMenu(detail.findViewById(R.id.imvOption), "Sửa");
        // deleted elsewhere meanwhile: the edit screen gets no detail
        standIn.server().table("topics").remove(standIn.server().find("topics", "id", MY_TOPIC_ID));
        EditDiscussActivity edit = startedForResult(detail, EditDiscussActivity.class, new Intent[1]);
        ((EditText) edit.findViewById(R.id.edTieuDe)).setText("Pin dự phòng");
        ((EditText) edit.findViewById(R.id.edNoiDung)).setText("Được mang bao nhiêu?");
        edit.findViewById(R.id.btnSave).performClick();
        // Saving fails with a toast and the edit screen stays open rather than finishing.
        assertEquals("Thêm thảo luận không thành công", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void anEditedTopicKeepsItsCategoryWhenNoCategoriesCame() throws Exception {
        DetailDiscussActivity detail = openMyTopic();
        // With "classContents" gone the edit screen receives no categories, yet the saved topic
        // must keep the itemId it already had.
        standIn.server().data.remove("classContents");
        chooseFromMenu(detail.findViewById(R.id.imvOption), "Sửa");
        EditDiscussActivity edit = startedForResult(detail, EditDiscussActivity.class, new Intent[1]);
        EditText title = edit.findViewById(R.id.edTieuDe);
        // Waiting for the title to load makes sure the topic's own data, category included, is in
        // place before saving.
        await(() -> title.getText().length() > 0);
        title.setText("Quy định mang pin dự phòng");
        edit.findViewById(R.id.btnSave).performClick();
        await(edit::isFinishing);
        assertEquals("00000000-0000-0000-0003-000000000101", standIn.server().find("topics", "id", MY_TOPIC_ID).get("itemId").getAsString());
    }
}
