/*
 * Signs in with the seeded account, opens each of Home's three "show all" lists through
 * openFromHome, and checks the list screen against the server data seeded by the standIn rule. The
 * checks cover row counts, row texts, the detail screen a row opens, filtering by the two
 * spinners, and the state icon of exam rows. Two tests also switch offline and pull to refresh,
 * expecting an empty list. Every test goes through openFromHome, so all of them depend on Home
 * loading first.
 */
package com.elvalin.elearning.home;

import static com.elvalin.elearning.TestSupport.opened;
import static com.elvalin.elearning.TestSupport.row;
import static com.elvalin.elearning.TestSupport.signIn;
import static com.elvalin.elearning.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.elvalin.elearning.MainActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LmsServer;

/** The lists opened from Home's "show all" links. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    /**
     * opened(screen) is compared to this prefix followed by a class id, so the trailing space
     * separates the screen name from the id.
     */
    private static final String DETAIL = "DetailOnlineClassActivity ";

    /**
     * Each test gets the server run by this rule, and every count and text asserted below comes
     * from its seeded data.
     */
    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    /** Home's link with the given id, clicked once Home has loaded; the screen it opens. */
    private <T extends Activity> T openFromHome(int link, Class<T> screen) throws Exception {
        MainActivity main = signIn("hoa.nguyen", "hoa123");
        // The visibility of the interest link is taken as the sign that Home has finished loading,
        // and all three links rely on that same signal.
        TestSupport.waitFor(() -> main.findViewById(R.id.tvShowAllQuanTam).getVisibility() == View.VISIBLE);
        main.findViewById(link).performClick();
        // Robolectric does not launch the next screen itself, so the intent Home started is
        // replayed into a new activity and taken through setup.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listsAllClassesOfInterest() throws Exception {
        // Seeded data gives three classes of interest; row 1 opens class ...0005 and row 2 has the
        // business-culture title.
        ListLopQuanTamActivity screen = openFromHome(R.id.tvShowAllQuanTam, ListLopQuanTamActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerViews);
        // The adapter fills only after the list is fetched, so the count is polled rather than
        // read once.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Văn hóa doanh nghiệp", text(row(list, 2), R.id.tvTitle));
        row(list, 1).performClick();
        assertEquals(DETAIL + "00000000-0000-0000-0002-000000000005", opened(screen));

        // pulled to refresh offline: the emptied list shows no rows
        TestSupport.offline(screen);
        // idleFor lets the refresh finish, and getChildCount checks the rows actually on screen
        // rather than the adapter's count.
        TestSupport.pullToRefresh(screen);
        TestSupport.idleFor(100);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void listsJoinedClassesByYearAndCompletion() throws Exception {
        ListLopDaThamGiaActivity screen = openFromHome(R.id.tvShowAllDaThamGia, ListLopDaThamGiaActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerViews);
        // this year's joined classes, finished or not
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);

        ((Spinner) screen.findViewById(R.id.spTrangThai)).setSelection(1); // finished
        // With the status spinner set to "finished" and the year still on this year, only one of
        // the four joined classes remains.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1
                && text(row(list, 0), R.id.tvTitle).equals("Quản lý thời gian"));

        ((Spinner) screen.findViewById(R.id.spNam)).setSelection(1); // last year
        // The status filter stays on "finished", so the two filters combine and last year's single
        // finished class is left.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1
                && text(row(list, 0), R.id.tvTitle).equals("Sơ cứu cơ bản"));
        row(list, 0).performClick();
        assertEquals(DETAIL + "00000000-0000-0000-0002-000000000009", opened(screen));

        ((Spinner) screen.findViewById(R.id.spNam)).setSelection(3);
        // Year index 3 has no joined classes, so the no-data layout shows and the adapter holds
        // zero items.
        TestSupport.waitFor(() -> screen.findViewById(R.id.rlNodata).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void listsTestsOutsideClasses() throws Exception {
        ListThiNgoaiLopHocActivity screen = openFromHome(R.id.tvShowAllThiNgoaiLopHoc, ListThiNgoaiLopHocActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerViews);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        View first = row(list, 0);
        assertEquals("Sát hạch nghiệp vụ mặt đất", text(first, R.id.tvDotThi));
        assertEquals("8.5", text(first, R.id.tvMark));
        assertEquals("Ca thi: Ca sáng 15/03/2026", text(first, R.id.tvCaThi));
        // The year in tvTime is built from LmsServer.seedYear, so it follows the seeded data,
        // while the shift label in tvCaThi is compared as literal text.
        assertEquals("15/03/" + LmsServer.seedYear(2026) + " 08:00:00", text(first, R.id.tvTime));
        // The first exam row shows check_mark and the second shows uncheck.
        assertEquals(drawable(screen, R.drawable.check_mark), state(first));
        assertEquals(drawable(screen, R.drawable.uncheck), state(row(list, 1)));

        TestSupport.offline(screen);
        TestSupport.pullToRefresh(screen);
        TestSupport.idleFor(100);
        assertEquals(0, list.getChildCount());
    }

    /**
     * Drawables loaded separately are distinct objects, so tests compare their ConstantState,
     * which assertEquals can match for the same resource.
     */
    private static Drawable.ConstantState drawable(Activity activity, int id) {
        return ContextCompat.getDrawable(activity, id).getConstantState();
    }

    /**
     * Reads the image currently set on imvDaLamBai, the row's state icon.
     */
    private static Drawable.ConstantState state(View row) {
        return ((ImageView) row.findViewById(R.id.imvDaLamBai)).getDrawable().getConstantState();
    }
}
