package com.elvalin.elearning.myclass.online;

import static com.elvalin.elearning.HomeFragmentTest.opened;
import static com.elvalin.elearning.HomeFragmentTest.row;
import static com.elvalin.elearning.HomeFragmentTest.signIn;
import static com.elvalin.elearning.HomeFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elvalin.elearning.MainActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class MyOnlineClassFragmentTest {

    private LmsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsCurrentClassesAndSearchesThem() throws Exception {
        MainActivity main = signIn("hoa.nguyen", "hoa123");
        main.findViewById(R.id.tvMyClass).performClick();
        TestSupport.waitFor(() -> page(main) != null && page(main).getView() != null);
        RecyclerView list = page(main).getView().findViewById(R.id.recyclerViews);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);

        EditText box = page(main).getView().findViewById(R.id.edSearch);
        box.setText("kỹ năng");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Kỹ năng giao tiếp với hành khách", text(row(list, 0), R.id.tvTitle));
        assertEquals("Kỹ năng thuyết trình", text(row(list, 1), R.id.tvTitle));

        row(list, 1).performClick();
        assertEquals("DetailOnlineClassActivity 00000000-0000-0000-0002-000000000012", opened(main));
    }

    private static MyOnlineClassFragment page(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyOnlineClassFragment) {
                return (MyOnlineClassFragment) f;
            }
        }
        return null;
    }
}
