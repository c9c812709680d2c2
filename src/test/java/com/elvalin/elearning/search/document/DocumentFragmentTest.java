/*
 * Runs the document tab of the search screen end to end in Robolectric against the LmsServer test
 * server. It signs in, opens the search screen from the main activity, switches to the documents
 * tab and reads the group list. It then runs a keyword search twice, first with the server address
 * pointing nowhere and then restored, and clicks the one matching group. Finally it builds the
 * list screen from the intent that click started and checks each row's title, type icon and
 * download controls. The static keyword is cleared before each test because it outlives a single
 * test.
 */
package com.elvalin.elearning.search.document;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvalin.elearning.Application;
import com.elvalin.elearning.MainActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.RecyclerRows;
import com.elvalin.elearning.SearchFragment;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.common.connecting.ServerPath;
import com.elvalin.elearning.search.document.activity.ListDocumentActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentFragmentTest {

    /**
     * JUnit rule from TestSupport that wraps each test with the LmsServer instance the app's
     * requests reach; other tests read it through standIn.server().
     */
    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Before
    public void setUp() throws Exception {
        // SearchFragment.strKeyWord is static, so a keyword left by an earlier test in the same
        // JVM would filter this test's first load.
        SearchFragment.strKeyWord = "";
    }

    @Test
    public void browsesGroupsThenTheDocumentsOfAGroupAndAKeywordNarrowsTheGroups() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvSearch).performClick();
        // Lets the main looper run the posted fragment transaction so the SearchFragment is
        // attached before the fragment manager is scanned.
        TestSupport.idleFor(100);
        SearchFragment search = null;
        // If several SearchFragments were attached the last one wins; if none is found, search
        // stays null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                search = (SearchFragment) f;
            }
        }
        ((TabLayout) search.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        TestSupport.idleFor(100);
        DocumentFragment documents = null;
        for (Fragment f : search.getChildFragmentManager().getFragments()) {
            if (f instanceof DocumentFragment) {
                documents = (DocumentFragment) f;
            }
        }
        RecyclerView groups = documents.getView().findViewById(R.id.recyclerViews);
        // The adapter fills from a network answer, so waitFor polls until at least one row exists
        // instead of asserting at once.
        TestSupport.waitFor(() -> groups.getAdapter().getItemCount() > 0);
        // the first load goes out before the user's branch is known: only the groups seen by all
        assertEquals(Arrays.asList("Quy định chung"), RecyclerRows.texts(groups, R.id.tvName));

        EditText keyword = search.getView().findViewById(R.id.edSearch);
        // searched while the user's branch is unknown and can't be looked up (no server): the screen goes on
        Application.getInstance().currentUser.setBranchId(null);
        String server = ServerPath.SERVER_PATH;
        ServerPath.SERVER_PATH = "http://127.0.0.1:1";
        keyword.setText("video");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits one second of wall time so the failing request has finished before the address is
        // restored; restoring sooner could let that first search reach the real server.
        long failed = System.currentTimeMillis() + 1000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > failed);
        ServerPath.SERVER_PATH = server;
        // Repeats the search for "video" with the working address; only the group matching the
        // keyword is expected to remain.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> RecyclerRows.texts(groups, R.id.tvName).equals(Arrays.asList("Nghiệp vụ phục vụ mặt đất")));

        RecyclerRows.row(groups, "Nghiệp vụ phục vụ mặt đất").performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be read once.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ListDocumentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("00000000-0000-0000-0012-000000000002", next.getStringExtra("Id"));

        // Builds the list screen from the very intent the click produced, so its "Id" extra
        // decides which group is loaded.
        ListDocumentActivity list = Robolectric.buildActivity(ListDocumentActivity.class, next).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViews);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Quy trình xử lý sự cố tại quầy (SCORM)", "Video hướng dẫn an toàn", "Bộ biểu mẫu",
                "Quy định an toàn (chi nhánh 1, phòng 11)"), RecyclerRows.texts(rows, R.id.tvName));
        assertEquals(R.drawable.type_scorm, icon(rows, "Quy trình xử lý sự cố tại quầy (SCORM)"));
        assertEquals(R.drawable.type_mp4, icon(rows, "Video hướng dẫn an toàn"));
        assertEquals(R.drawable.type_rar, icon(rows, "Bộ biểu mẫu"));
        assertEquals(R.drawable.type_pdf, icon(rows, "Quy định an toàn (chi nhánh 1, phòng 11)"));
        // For the archive row the detail text is hidden and the download icon is shown.
        assertEquals(View.GONE, RecyclerRows.row(rows, "Bộ biểu mẫu").findViewById(R.id.tvDatai).getVisibility());
        assertEquals(View.VISIBLE, RecyclerRows.row(rows, "Bộ biểu mẫu").findViewById(R.id.imvDownload).getVisibility());
    }

    /**
     * Reads back the resource id the row's type drawable was created from, via the drawable's
     * shadow, so it can be compared with R.drawable constants; it fails if the row or its drawable
     * is missing.
     */
    private static int icon(RecyclerView rows, String title) {
        ImageView type = RecyclerRows.row(rows, title).findViewById(R.id.imvExtension);
        return shadowOf(type.getDrawable()).getCreatedFromResId();
    }
}
