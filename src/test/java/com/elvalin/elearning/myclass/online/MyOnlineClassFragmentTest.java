/*
 * Signs in, opens My Class and waits for the online-class fragment and its four current classes.
 * It then searches "kỹ năng" and checks the two matches in order and the detail screen the second
 * one opens. Finally it repeats the search offline and expects no rows.
 */
package com.elvalin.elearning.myclass.online;

import static com.elvalin.elearning.TestSupport.opened;
import static com.elvalin.elearning.TestSupport.row;
import static com.elvalin.elearning.TestSupport.signIn;
import static com.elvalin.elearning.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elvalin.elearning.MainActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyOnlineClassFragmentTest {

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Test
    public void listsCurrentClassesAndSearchesThem() throws Exception {
        MainActivity main = signIn("hoa.nguyen", "hoa123");
        main.findViewById(R.id.tvSearch).performClick();
        main.findViewById(R.id.tvMyClass).performClick();
        // The fragment and its view appear only after navigation, so both are polled.
        TestSupport.waitFor(() -> page(main) != null && page(main).getView() != null);
        RecyclerView list = page(main).getView().findViewById(R.id.recyclerViews);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);

        EditText box = page(main).getView().findViewById(R.id.edSearch);
        box.setText("kỹ năng");
        // The search runs on the editor's search action, not while typing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Kỹ năng giao tiếp với hành khách", text(row(list, 0), R.id.tvTitle));
        assertEquals("Kỹ năng thuyết trình", text(row(list, 1), R.id.tvTitle));

        row(list, 1).performClick();
        assertEquals("DetailOnlineClassActivity 00000000-0000-0000-0002-000000000012", opened(main));

        // searched offline: the emptied list shows no rows
        TestSupport.offline(main);
        // The same text is searched again, now with no connection.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idleFor(100);
        assertEquals(0, list.getChildCount());
    }

    private static MyOnlineClassFragment page(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyOnlineClassFragment) {
                return (MyOnlineClassFragment) f;
            }
        }
        // Returns null instead of failing, so waitFor can keep polling until the fragment exists.
        return null;
    }
}
