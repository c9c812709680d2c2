/*
 * A RecyclerView adapter that holds MyOnlineClassInfo rows and binds each one to the
 * item_search_class layout through ClassViewHolder. Tapping a row opens DetailOnlineClassActivity
 * for that class. add, addAll and clear change the list without notifying the view, so callers
 * notify it themselves. The constructor also attaches a scroll listener that calls
 * OnLoadMoreListener near the end of a long list. It then sets a loading flag, which stays set
 * until setLoaded clears it.
 */
package com.elvalin.elearning.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.library.customview.CircleImageView;
import com.elvalin.elearning.common.object.MyOnlineClassInfo;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;
import com.elvalin.elearning.common.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ListLopDaThamGiaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MyOnlineClassInfo> items;

    /**
     * The number of positions from the end at which a load-more is triggered.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private Activity mActivity;

    @Override
    public int getItemCount() {
        // items is assigned in the constructor and never set to null, so this cannot fail.
        return items.size();
    }

    public ListLopDaThamGiaAdapter(Activity activity, RecyclerView recyclerView) {
        mActivity = activity;
        this.items = new ArrayList<MyOnlineClassInfo>();

        // The scroll listener is added only if a LinearLayoutManager is already attached when the
        // adapter is built. Otherwise load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Needs at least 11 items and the last visible item within two
                            // positions of the end. With 15 items, last visible position 13 gives
                            // 15 <= 13 + 2, so it fires. With 10 items it never fires.
                            if (!loading
                                    && totalItemCount >= 11
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, which blocks further
                                // triggers until setLoaded is called.
                                loading = true;
                            }
                        }
                    });

        }
    }

    public void add(MyOnlineClassInfo item) {
        // Null items are skipped, so every stored row is non-null.
        if (item != null)
            items.add(item);
    }

    public void addAll(List<MyOnlineClassInfo> lstItems) {
        // A null list is ignored. Duplicates are kept.
        if (lstItems != null)
            items.addAll(lstItems);
    }

    public void clear() {
        if (items != null && items.size() > 0)
            items.clear();
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with parent for layout params but not attached, because RecyclerView attaches
        // item views itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_class, parent, false);
        return new ClassViewHolder(view);

    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        private TextView tvDate, tvEndDate, tvTitle;
        private CircleImageView imvAvatar;
        private MyOnlineClassInfo data;
        private LinearLayout llEndDate;
        private ImageView imvDaHoc;

        public ClassViewHolder(View view) {
            super(view);
            this.view = view;
            tvDate = (TextView) this.view.findViewById(R.id.tvDate);
            tvEndDate = (TextView) this.view.findViewById(R.id.tvEndDate);
            llEndDate = (LinearLayout) this.view.findViewById(R.id.llEndDate);
            tvTitle = (TextView) this.view.findViewById(R.id.tvTitle);
            imvAvatar = (CircleImageView) this.view.findViewById(R.id.imvAvatar);
            imvDaHoc = (ImageView) this.view.findViewById(R.id.imvDaHoc);
            // The handler reads the data field that the last bind call stored, so it always
            // reflects the row currently shown.
            this.view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent;
                    intent = new Intent(mActivity, DetailOnlineClassActivity.class);
                    Bundle bundle = new Bundle();
                    // Uses the same extras keys as ItemLearningClass: Id, classTitle and
                    // createdDate.
                    bundle.putString("Id", data.getId());
                    bundle.putString("classTitle", data.getClassTitle());
                    bundle.putString("createdDate", data.getCreatedDate());
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            });
        }

        /**
         * Same formatting as ItemLearningClass in its non-learning mode. The date range and the
         * status icon are always shown.
         */
        public void bind(MyOnlineClassInfo data) {
            this.data = data;
            tvTitle.setText(this.data.getClassTitle());
            String sDate = "";
            String eDate = "";
            // A null or empty date stays blank and is not formatted.
            if (this.data.getCreatedDate() != null && !this.data.getCreatedDate().equals("")){
                sDate = DateTimeUtils.convertDateToString(this.data.getCreatedDate());
            }
            if (this.data.getEndDate() != null  && !this.data.getEndDate().equals("")){
                eDate = DateTimeUtils.convertDateToString(this.data.getEndDate());
            }

            // Start and end present gives "start - end". Only the start gives the start alone. No
            // start blanks the text.
            if (!sDate.equals("")) {
                if (!eDate.equals("")) {
                    tvDate.setText(sDate + " - " + eDate);
                } else {
                    tvDate.setText(sDate);
                }
            } else {
                tvDate.setText("");
            }

            // Status "1" shows check_mark. A null status or any other value shows uncheck.
            if( data.getStatus() != null && data.getStatus().equals("1")){
                imvDaHoc.setImageResource(R.drawable.check_mark);
            }else{
                imvDaHoc.setImageResource(R.drawable.uncheck);
            }
        }

    }



    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position. onCreateViewHolder ignores the type and always builds the same layout.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ClassViewHolder.
        MyOnlineClassInfo data = items.get(position);
        ((ClassViewHolder) holder).bind(data);
    }

    /**
     * Called by the scroll listener when more rows should be loaded. The implementer calls
     * setLoaded afterwards to allow the next trigger.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
