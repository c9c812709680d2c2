/*
 * Builds a two-level RecyclerView list on top of CustomExpandableRecyclerAdapter, filled at
 * construction with a fixed sample list of group rows and entry rows. Each CourseListItem carries
 * a view type: 1000 marks a group header and TYPE_PERSON marks an entry. The adapter switches on
 * that type in onCreateViewHolder and onBindViewHolder to pick a header or a content holder. Both
 * holders read their row text from visibleItems at the bound position, so binding depends on the
 * parent adapter's record of which rows are currently shown.
 */
package com.elvalin.elearning.search.onlineclass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.library.customview.CustomExpandableRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListCourseExpandableAdapter extends CustomExpandableRecyclerAdapter<ListCourseExpandableAdapter.CourseListItem> {

    public ListCourseExpandableAdapter(Context context) {
        super(context);

        // setItems runs once here, so every instance starts from the same 19-row sample list of 4
        // headers and 15 entries.
        setItems(getSampleItems());
    }

    /**
     * View type given to every two-argument CourseListItem. Any value other than 1000 reaches the
     * default branches below, so these rows get the course layout and the content holder.
     */
    public static final int TYPE_PERSON = 1001;


    @Override
    public CustomExpandableRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The 1000 here must match the 1000 passed by the one-argument CourseListItem constructor
        // and the case in onBindViewHolder. A mismatch would pair a row with the wrong holder, and
        // the cast in onBindViewHolder would throw ClassCastException.
        switch (viewType) {
            // 1000 is the header item type
            case 1000:
                View headerView = inflate(R.layout.item_header, parent);
                return new HeaderViewHolder(headerView);
            default:
                View contentView = inflate(R.layout.item_course, parent);
                return new ContentViewHolder(contentView);
        }
    }

    @Override
    public void onBindViewHolder(CustomExpandableRecyclerAdapter.ViewHolder holder, int position) {
        // getItemViewType comes from the parent adapter. The casts below rely on it giving the
        // same type that onCreateViewHolder received for this position.
        switch (getItemViewType(position)) {
            case 1000:
                ((HeaderViewHolder) holder).bind(position);
                break;
            default:
                ((ContentViewHolder) holder).bind(position);
                break;
        }
    }

    /**
     * Each group row is followed by its entries: headers land at positions 0, 5, 9 and 14, with 4,
     * 3, 4 and 4 entries after them, 19 rows in all.
     */
    private List<CourseListItem> getSampleItems() {
        List<CourseListItem> sampleItems = new ArrayList<>();
        sampleItems.add(new CourseListItem("Friends"));
        sampleItems.add(new CourseListItem("Bill", "Smith"));
        sampleItems.add(new CourseListItem("John", "Doe"));
        sampleItems.add(new CourseListItem("Frank", "Hall"));
        sampleItems.add(new CourseListItem("Sue", "West"));
        sampleItems.add(new CourseListItem("Family"));
        sampleItems.add(new CourseListItem("Drew", "Smith"));
        sampleItems.add(new CourseListItem("Chris", "Doe"));
        sampleItems.add(new CourseListItem("Alex", "Hall"));
        sampleItems.add(new CourseListItem("Associates"));
        sampleItems.add(new CourseListItem("John", "Jones"));
        sampleItems.add(new CourseListItem("Ed", "Smith"));
        sampleItems.add(new CourseListItem("Jane", "Hall"));
        sampleItems.add(new CourseListItem("Tim", "Lake"));
        sampleItems.add(new CourseListItem("Colleagues"));
        sampleItems.add(new CourseListItem("Carol", "Jones"));
        sampleItems.add(new CourseListItem("Alex", "Smith"));
        sampleItems.add(new CourseListItem("Kristin", "Hall"));
        sampleItems.add(new CourseListItem("Pete", "Lake"));
        return sampleItems;
    }

    /**
     * Text is the only payload. The constructor that is called decides whether a row is a header
     * or an entry.
     */
    public static class CourseListItem extends ListItem {

        public String Text;

        public CourseListItem(String text) {
            super(1000);
            this.Text = text;
        }

        /**
         * Joins the two parts with one space, so ("A", "B") gives "A B"; a null part is written as
         * the string "null".
         */
        public CourseListItem(String firstName, String lastName) {
            super(TYPE_PERSON);
            this.Text = firstName + " " + lastName;
        }

    }

    public class HeaderViewHolder extends CustomExpandableRecyclerAdapter.HeaderViewHolder {

        TextView tvPart;
        TextView tvTitle;
        TextView tvNumber;

        public HeaderViewHolder(View view) {
            // Hands the row's arrow image to the parent holder together with the row view.
            super(view, (ImageView) view.findViewById(R.id.item_arrow));
            tvPart = (TextView) view.findViewById(R.id.tvPart);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvNumber = (TextView) view.findViewById(R.id.tvNumber);
        }

        @Override
        public void bind(int position) {
            // The parent's bind runs first, before the three text fields are filled.
            super.bind(position);
            // All three header fields show the same Text, taken from the row at this position in
            // visibleItems.
            tvPart.setText(visibleItems.get(position).Text);
            tvTitle.setText(visibleItems.get(position).Text);
            tvNumber.setText(visibleItems.get(position).Text);
        }

    }

    public class ContentViewHolder extends CustomExpandableRecyclerAdapter.ViewHolder {

        TextView tvTitle;
        TextView tvTimeVideo;
        TextView tvTimeLearnt;
        ImageView imvStatus;
        ImageView imvBatBuoc;
        ImageView imvTypeCourse;
        ImageView imvDownload;

        public ContentViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTimeVideo = (TextView) view.findViewById(R.id.tvTimeVideo);
            tvTimeLearnt = (TextView) view.findViewById(R.id.tvTimeLearnt);
            imvStatus = (ImageView) view.findViewById(R.id.imvStatus);
            imvBatBuoc = (ImageView) view.findViewById(R.id.imvBatBuoc);
            imvTypeCourse = (ImageView) view.findViewById(R.id.imvTypeCourse);
            imvDownload = (ImageView) view.findViewById(R.id.imvDownload);

        }

        /**
         * Unlike the header holder, this does not call a parent bind. Every row gets the
         * check_mark drawable on three images and has imvBatBuoc hidden, whatever the item holds.
         */
        public void bind(int position) {
            tvTitle.setText(visibleItems.get(position).Text);
            tvTimeVideo.setText(visibleItems.get(position).Text);
            tvTimeLearnt.setText(visibleItems.get(position).Text);
            imvStatus.setImageResource(R.drawable.check_mark);
            imvTypeCourse.setImageResource(R.drawable.check_mark);
            imvDownload.setImageResource(R.drawable.check_mark);
            imvBatBuoc.setVisibility(View.GONE);
        }

    }
}
