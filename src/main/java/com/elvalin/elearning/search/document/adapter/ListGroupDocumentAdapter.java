/*
 * Shows a list of document groups in a RecyclerView, one title row per group, and opens
 * ListDocumentActivity with the group's id and title when a row is tapped. Items arrive through
 * add and addAll. A scroll listener attached in the constructor calls OnLoadMoreListener when the
 * user nears the end of the list. The loading flag then blocks further calls until the owner calls
 * setLoaded after appending the next page.
 */
package com.elvalin.elearning.search.document.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.object.GroupDocumentInfo;
import com.elvalin.elearning.search.document.activity.ListDocumentActivity;

import java.util.ArrayList;
import java.util.List;

public class ListGroupDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; getItemCount and onBindViewHolder read this list directly, and add
     * and addAll skip null input.
     */
    private List<GroupDocumentInfo> items;

    /**
     * How many rows from the end the last visible row may be before another page is requested.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a load is triggered until setLoaded is called; while it is true,
     * scrolling cannot trigger another load.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private Activity mActivity;

    public ListGroupDocumentAdapter(Activity mActivity, RecyclerView recyclerView) {
        this.mActivity = mActivity;
        items = new ArrayList<>();

        // The scroll listener is attached only if the RecyclerView already has a
        // LinearLayoutManager when the adapter is built, so the layout manager must be set first
        // or load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();

                            // Triggers when at least 11 rows exist and the last visible position
                            // plus the threshold reaches the row count. For example, 20 rows with
                            // position 18 visible gives 20 <= 18 + 2. A list of 10 or fewer rows
                            // never triggers a load.
                            if (!loading
                                    && totalItemCount >= 11
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so a listener added
                                // later stays blocked until setLoaded is called.
                                loading = true;
                            }

                        }
                    });

        }
    }

    /**
     * Neither add nor addAll notifies the RecyclerView; the caller must call a notify method
     * afterward for the change to show.
     */
    public void add(GroupDocumentInfo info) {
        if (info != null) {
            items.add(info);
        }
    }

    public void addAll(List<GroupDocumentInfo> list) {
        if (list != null) {
            items.addAll(list);
        }
    }

    /**
     * Empties the list in place; like the add methods, it leaves notification to the caller.
     */
    public void clear() {
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView reuses a holder
     * only for the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout, whatever the viewType.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tailieu, parent, false);
        RecyclerView.ViewHolder viewHolder = new ClassViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupDocumentInfo item = items.get(position);
        ClassViewHolder classViewHolder = (ClassViewHolder) holder;
        classViewHolder.bind(item);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holds one row's views and the item last bound to it, which the click listener reads when the
     * row is tapped.
     */
    public class ClassViewHolder extends RecyclerView.ViewHolder {
        private GroupDocumentInfo data;

        public final View view;

        private TextView tvName;
        private ImageView imvBoTaiLieu;

        public ClassViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            tvName = (TextView) view.findViewById(R.id.tvName);
            imvBoTaiLieu = (ImageView) view.findViewById(R.id.imvBoTaiLieu);

            // The group icon is forced visible on every row.
            imvBoTaiLieu.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the bound item's id and title under the keys Id and title; data is
                    // set by bind, which onBindViewHolder calls before a row is shown.
                    Intent intent = new Intent(mActivity, ListDocumentActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("Id", data.getId());
                    extras.putString("title", data.getTitle());
                    intent.putExtras(extras);
                    mActivity.startActivity(intent);
                }
            });
        }

        public void bind(GroupDocumentInfo data) {
            this.data = data;
            tvName.setText(this.data.getTitle());
        }
    }

}
