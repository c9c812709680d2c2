package com.elvalin.elearning.common.library.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over one flat list in which items of type 1000 are headers and the items
 * after a header, up to the next header, are its rows. Every header starts collapsed; a click on
 * a header shows or hides its rows. visibleItems holds what is on screen, in order.
 */
public abstract class CustomExpandableRecyclerAdapter<T extends CustomExpandableRecyclerAdapter.ListItem>
        extends RecyclerView.Adapter<CustomExpandableRecyclerAdapter.ViewHolder> {

    public static final int TYPE_HEADER = 1000;

    protected Context mContext;
    protected List<T> allItems = new ArrayList<>();
    protected List<T> visibleItems = new ArrayList<>();
    private List<T> expandedHeaders = new ArrayList<>();

    public CustomExpandableRecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the whole list and collapses every header. Rows placed before the first header
     * stay visible.
     */
    public void setItems(List<T> items) {
        allItems = items;
        visibleItems = new ArrayList<>();
        expandedHeaders.clear();
        boolean underHeader = false;
        for (T item : items) {
            if (item.ItemType == TYPE_HEADER) {
                underHeader = true;
                visibleItems.add(item);
            } else if (!underHeader) {
                visibleItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    protected View inflate(int resourceID, ViewGroup viewGroup) {
        return LayoutInflater.from(mContext).inflate(resourceID, viewGroup, false);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).ItemType;
    }

    protected boolean isExpanded(int position) {
        return expandedHeaders.contains(visibleItems.get(position));
    }

    /**
     * Shows the rows of the header at this visible position if they are hidden, hides them if not.
     */
    protected void toggleExpanded(int position) {
        T header = visibleItems.get(position);
        if (expandedHeaders.remove(header)) {
            int count = 0;
            while (position + 1 < visibleItems.size() && visibleItems.get(position + 1).ItemType != TYPE_HEADER) {
                visibleItems.remove(position + 1);
                count++;
            }
            notifyItemRangeRemoved(position + 1, count);
        } else {
            expandedHeaders.add(header);
            int count = 0;
            for (int i = allItems.indexOf(header) + 1; i < allItems.size() && allItems.get(i).ItemType != TYPE_HEADER; i++) {
                visibleItems.add(position + 1 + count, allItems.get(i));
                count++;
            }
            notifyItemRangeInserted(position + 1, count);
        }
        notifyItemChanged(position);
    }

    public static class ListItem {
        public int ItemType;

        public ListItem(int itemType) {
            this.ItemType = itemType;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * A click anywhere on the header row toggles its rows; the arrow is turned upside down while
     * they are shown.
     */
    public class HeaderViewHolder extends ViewHolder {
        ImageView arrow;

        public HeaderViewHolder(View view, ImageView arrow) {
            super(view);
            this.arrow = arrow;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        toggleExpanded(position);
                    }
                }
            });
        }

        public void bind(int position) {
            if (arrow != null) {
                arrow.setRotation(isExpanded(position) ? 180 : 0);
            }
        }
    }
}
