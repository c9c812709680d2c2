/*
 * Checks the home screen after a sign-in. It waits for the asynchronously loaded lists, then
 * checks the in-progress count and list, the interest card and the two finished-class cards. It
 * then clicks a row and each card, checking that each opens the detail activity with the right
 * class id. Finally it checks that "show all" swaps the home content for the my-classes view.
 */
package com.elvalin.elearning;

import static org.junit.Assert.assertEquals;
import static com.elvalin.elearning.TestSupport.opened;
import static com.elvalin.elearning.TestSupport.row;
import static com.elvalin.elearning.TestSupport.signIn;
import static com.elvalin.elearning.TestSupport.text;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Test
    public void showsClassesInProgressOfInterestAndDone() throws Exception {
        MainActivity main = signIn("hoa.nguyen", "hoa123");
        View done = main.findViewById(R.id.llDone1);
        // The data arrives asynchronously, so this polls until the heading count, the visible done
        // card and a filled title are all present. Asserting earlier would race the load.
        TestSupport.waitFor(() -> text(main, R.id.tvNumberClass).equals("Bạn đang học (4) lớp")
                && done.getVisibility() == View.VISIBLE && !text(main, R.id.tvTitle1).isEmpty());
        RecyclerView inProgress = main.findViewById(R.id.recyclerViews);
        // The adapter must agree with the heading's count of 4.
        assertEquals(4, inProgress.getAdapter().getItemCount());
        assertEquals("Xử lý hành lý thất lạc", text(main.findViewById(R.id.llQuanTam), R.id.tvTitle));
        assertEquals("Tiếng Anh chuyên ngành hàng không", text(main, R.id.tvTitle1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvShowAllQuanTam).getVisibility());
        // the latest finished first
        assertEquals("Quản lý thời gian", text(main, R.id.tvTitleDone));
        // The year comes from LmsServer.seedYear, so the expected date follows the server's seeded
        // data.
        assertEquals("15/03/" + LmsServer.seedYear(2026), text(main, R.id.tvDateDoneFinish));
        assertEquals("Sơ cứu cơ bản", text(main, R.id.tvTitleDone1));

        row(inProgress, 0).performClick();
        // opened() reports the started activity's simple name and the class id it was given. Each
        // click must open the detail screen for its own class.
        assertEquals(DetailOnlineClassActivity.class.getSimpleName() + " 00000000-0000-0000-0002-000000000002", opened(main));
        main.findViewById(R.id.llQuanTam).performClick();
        assertEquals(DetailOnlineClassActivity.class.getSimpleName() + " 00000000-0000-0000-0002-000000000004", opened(main));
        main.findViewById(R.id.llDone).performClick();
        assertEquals(DetailOnlineClassActivity.class.getSimpleName() + " 00000000-0000-0000-0002-000000000010", opened(main));

        main.findViewById(R.id.tvShowAllDangHoc).performClick();
        // Lets pending UI work run before checking that my-classes is shown and the home content
        // hidden.
        TestSupport.idleFor(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMyClass).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.flContent).getVisibility());
    }
}
