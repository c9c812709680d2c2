/*
 * Checks the lesson list of a class's detail screen. lessons() clicks the lesson tab and waits for
 * the adapter to fill. row(list, position) creates and binds a fresh view holder through the
 * list's own adapter, and row(list, title) scans positions in order using it. The test compares
 * the first nine titles and the total of 17 items. It then reads one row's type label and the
 * completion marks of two rows. Finally it appends a content item with no type and clicks its row,
 * so the test passes only if binding and clicking that row throw nothing.
 */
package com.elvalin.elearning.search.onlineclass.fragment;

import static com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivityTest.CLASS_SAFETY;
import static com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivityTest.await;
import static com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivityTest.openClass;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.common.object.ContentInfo;
import com.elvalin.elearning.search.onlineclass.adapter.ListContentAdapter;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListContentFragmentTest {

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    /** The lesson list of the class screen once loaded. */
    public static RecyclerView lessons(DetailOnlineClassActivity activity) throws Exception {
        activity.findViewById(R.id.llBaiGiang).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerViews);
        // Waits until at least one item is bound, because the list fills from the server's answer
        // after the click; reading earlier would see an empty adapter.
        await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The row at a position, bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating a holder, rather than looking one up on screen, works for any position, laid
        // out or not; passing the position's view type gives each row the layout its type asks
        // for.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The row whose title starts with the text. */
    public static View row(RecyclerView list, String title) {
        // Returns the first match in adapter order, so a prefix shared by two titles picks the
        // lower position. For example, "Video" matches the title at index 2 before the one at
        // index 6.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = row(list, i);
            if (((TextView) v.findViewById(R.id.tvTitle)).getText().toString().startsWith(title)) return v;
        }
        // A title matching no row fails the test instead of returning null.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void listsFoldersLessonsAndMarks() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        RecyclerView list = lessons(openClass(standIn.server(), CLASS_SAFETY, "An toàn bay cơ bản"));

        List<String> titles = new ArrayList<>();
        // Only the first nine of the 17 items are compared by title; the rest are covered only by
        // the count below.
        for (int i = 0; i < 9; i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.tvTitle)).getText().toString());
        }
        assertEquals("[Lời chào khóa học, Chương 1: Giới thiệu, Video giới thiệu an toàn bay (*), "
                + "Tài liệu quy định an toàn (*), Sơ đồ thoát hiểm, Tóm tắt chương 1, "
                + "Video thoát hiểm (tải về học offline), Chương 2: Thực hành, Trang tham khảo an toàn]", titles.toString());
        assertEquals(17, list.getAdapter().getItemCount());

        View video = row(list, "Video giới thiệu");
        assertEquals("Video", ((TextView) video.findViewById(R.id.tvTimeVideo)).getText().toString());
        // The two rows are told apart by the drawable resource each was created from: uncheck for
        // the video, check_mark for the document.
        assertEquals(R.drawable.uncheck, mark(video));
        View document = row(list, "Tài liệu quy định");
        assertEquals(R.drawable.check_mark, mark(document));

        ContentInfo untyped = new ContentInfo(); // the row binding allows a lesson without a type
        untyped.setTitle("Bài không có loại");
        ((ListContentAdapter) list.getAdapter()).add(untyped);
        // Clicking the new row needs no assertion: the test fails only if binding or the click
        // throws.
        row(list, "Bài không có loại").performClick();
    }

    /**
     * Robolectric's drawable shadow gives back the resource id the image was loaded from, so marks
     * are compared as ids, not as pixels.
     */
    private static int mark(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imvStatus)).getDrawable()).getCreatedFromResId();
    }
}
