/*
 * Lists online classes found by a search in a RecyclerView and asks its owner for more when the
 * user scrolls near the end. The constructor adds a scroll listener when the RecyclerView uses a
 * LinearLayoutManager. That listener calls OnLoadMoreListener.onLoadMore and sets loading, which
 * blocks further requests until the owner calls setLoaded after adding the next page. Tapping a
 * row opens DetailOnlineClassActivity with the class's id, title and creation date.
 */
package com.elvalin.elearning.search.onlineclass.adapter;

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

import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.ServerPath;
import com.elvalin.elearning.common.library.customview.CircleImageView;
import com.elvalin.elearning.common.object.OnlineClassInfo;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;
import com.elvalin.elearning.common.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ListSearchOnlineClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<OnlineClassInfo> items;
    private Activity mActivity;

    /**
     * Set through setOnLoadMoreListener and may stay null. The scroll check and the loading flag
     * still run without it.
     */
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from a load-more request until setLoaded is called.
     */
    private boolean loading;
    private int lastVisibleItem, totalItemCount;
    /**
     * How close to the end, in rows, the last visible row must be before more are requested.
     */
    private int visibleThreshold = 2;

    public ListSearchOnlineClassAdapter(Activity activity, RecyclerView mRecyclerView) {
        mActivity = activity;
        items = new ArrayList<>();
        // With any other layout manager no listener is added, and onLoadMore is never called.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();

                    // Fires only when no load is pending, the list holds at least 11 rows, and the
                    // last visible row is within visibleThreshold of the end. With 20 rows, last
                    // visible index 18 gives 20 <= 20 and fires; index 17 gives 20 <= 19 and does
                    // not.
                    if (!loading
                            && totalItemCount >= 11
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // loading is set even when no listener is registered, so without a
                        // setLoaded call no later scroll asks again.
                        loading = true;
                    }

                }
            });
        }
    }

    public void add(OnlineClassInfo item) {
        if (item != null) {
            items.add(item);
        }
    }

    public void addAll(List<OnlineClassInfo> lst) {
        if (lst != null) {
            items.addAll(lst);
        }
    }

    public void clear() {
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    /**
     * Call this after the requested page has been added; until then onLoadMore is not called
     * again.
     */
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_class, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OnlineClassInfo dataObj = items.get(position);
        ((ClassViewHolder) holder).bind(dataObj);
    }

    /**
     * Each position reports its own view type, so holders are reused only for the same position;
     * onCreateViewHolder ignores the type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        private OnlineClassInfo data;
        private TextView tvDate;
        private TextView tvTitle;
        private ImageView imvDaHoc;
        private CircleImageView imvAvatar;

        public ClassViewHolder(View view) {
            super(view);
            this.view = view;
            tvDate = (TextView) this.view.findViewById(R.id.tvDate);
            tvTitle = (TextView) this.view.findViewById(R.id.tvTitle);
            imvAvatar = (CircleImageView) this.view.findViewById(R.id.imvAvatar);
            imvDaHoc = (ImageView) this.view.findViewById(R.id.imvDaHoc);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen gets the extras "Id", "classTitle" and "createdDate". data
                    // is read at click time, so these come from the class last bound to this
                    // holder.
                    Intent intent = new Intent(mActivity, DetailOnlineClassActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Id", data.getId());
                    bundle.putString("classTitle", data.getTitle());
                    bundle.putString("createdDate", data.getCreatedDate());
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            });
        }

        public void bind(OnlineClassInfo dataChange) {
            data = dataChange;
            tvTitle.setText(data.getTitle());
            tvDate.setText(DateTimeUtils.convertDateToString(data.getStartDate()));
            // Ion loads the image at SERVER_VIEW_FILE plus the thumbnail path into the avatar, and
            // shows default_image while loading and if the load fails.
            Ion.with(imvAvatar)
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .load(ServerPath.SERVER_VIEW_FILE + data.getThumbnail());
            Application application = Application.getInstance();
            if (application != null) {
                String accessToken = "";
                if (application.access_token != null) {
                    accessToken = application.access_token;
                }

            }
            // imvDaHoc is hidden on every row, whatever the class holds.
            imvDaHoc.setVisibility(View.GONE);
        }
    }
}
