/*
 * Drives the Search tab of the main screen. The test signs in, opens search and finds the class
 * page as a child fragment of the search fragment. It waits for the full class list and the
 * category spinner, then narrows the list by category and then by keyword, and opens the one class
 * left. It ends with a keyword matching nothing, to check the empty-result view. search() types
 * into the search fragment's box and fires the keyboard's search action. Every count is read
 * inside waitFor, because the lists fill from server answers.
 */
package com.elvalin.elearning.search.onlineclass.fragment;

import static com.elvalin.elearning.TestSupport.opened;
import static com.elvalin.elearning.TestSupport.row;
import static com.elvalin.elearning.TestSupport.signIn;
import static com.elvalin.elearning.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvalin.elearning.MainActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.SearchFragment;
import com.elvalin.elearning.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineClassFragmentTest {

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Before
    public void setUp() {
        // the Search tab keeps its keyword in a static field
        SearchFragment.strKeyWord = "";
    }

    @Test
    public void searchesByKeywordAndCategory() throws Exception {
        MainActivity main = signIn("hoa.nguyen", "hoa123");
        main.findViewById(R.id.tvSearch).performClick();
        // page() is null until the child fragment is attached, and its view is null until created;
        // both must hold before getView() is read below.
        TestSupport.waitFor(() -> page(main) != null && page(main).getView() != null);
        View page = page(main).getView();
        RecyclerView list = page.findViewById(R.id.recyclerViews);
        Spinner categories = page.findViewById(R.id.spSearch);
        // the classes open to the user's branch and department; then the categories
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11 && categories.getCount() == 6);
        // The category label is compared with its leading spaces, as the spinner item holds it.
        assertEquals("         An toàn hàng không", categories.getItemAtPosition(2));

        categories.setSelection(2);
        // Choosing the category at index 2 narrows the 11 classes to 4.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);

        search(main, "an toàn");
        // The title is checked together with the count, so the wait ends only when the one
        // remaining row is the expected class.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1
                && text(row(list, 0), R.id.tvTitle).equals("An toàn bay cơ bản"));
        row(list, 0).performClick();
        assertEquals("DetailOnlineClassActivity 00000000-0000-0000-0002-000000000001", opened(main));

        search(main, "không có lớp này");
        // With no match, the no-data layout is shown and the list itself is hidden.
        TestSupport.waitFor(() -> page.findViewById(R.id.rlNodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Types the keyword in the Search tab's box and presses the keyboard's search key. */
    private static void search(MainActivity main, String keyword) {
        SearchFragment search = null;
        // Keeps the last search fragment found; if there is none, search stays null and getView()
        // throws a NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                search = (SearchFragment) f;
            }
        }
        EditText box = search.getView().findViewById(R.id.edSearch);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Looks only among the search fragment's child fragments and returns the first class page
     * found, or null while none is attached yet.
     */
    private static OnlineClassFragment page(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof OnlineClassFragment) {
                        return (OnlineClassFragment) child;
                    }
                }
            }
        }
        return null;
    }
}
