/*
 * Holds online class records and binds each one to a row with a title, a date range and a status
 * icon; tapping a row opens the class detail screen. The owning activity fills the list through
 * add, addAll and clear, and it must call notifyDataSetChanged itself, since none of these methods
 * notify the RecyclerView. A scroll listener set up in the constructor calls an optional
 * OnLoadMoreListener near the end of the list. It then blocks further calls until setLoaded resets
 * the loading flag.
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

public class ListLopQuanTamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnLoadMoreListener onLoadMoreListener;
    private Activity mActivity;

    /**
     * Number of rows from the end at which a load-more is triggered.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set once a load-more fires and cleared only by setLoaded, so the listener runs at most once
     * per load.
     */
    private boolean loading;
    private List<MyOnlineClassInfo> items;


    public ListLopQuanTamAdapter(Activity mActivity, RecyclerView recyclerView) {
        this.mActivity = mActivity;
        this.items = new ArrayList<>();
        // The scroll listener is only attached when the layout manager is already a
        // LinearLayoutManager, so the RecyclerView must be given one before this constructor runs.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires only with at least 11 items and when the last visible position plus 2
                    // reaches the count. With 12 items and last visible position 10, 12 <= 12
                    // triggers it; with 10 items it never fires. The loading flag is set even when
                    // no listener is registered.
                    if(!loading && totalItemCount >= 11 && totalItemCount <=(lastVisibleItem + visibleThreshold)){
                        if (onLoadMoreListener != null){
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    public void add(MyOnlineClassInfo data){
        if(data != null){
            items.add(data);
        }
    }
    public void addAll(List<MyOnlineClassInfo> data){
        if(data != null){
            items.addAll(data);
        }
    }
    public void clear(){
        // An empty list is left alone, and the adapter is not notified here.
        if(items != null && items.size() > 0){
            items.clear();
        }
    }

    public void setLoaded(){
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_class, parent, false);
        return new ClassViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyOnlineClassInfo data = items.get(position);
        ClassViewHolder classViewHolder = (ClassViewHolder) holder;
        classViewHolder.bind(data);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is reported as its own view type, so a holder is only reused for the same
        // position; onCreateViewHolder ignores the type and always inflates the same row layout.
        return position;
    }

    public interface OnLoadMoreListener{
        void onLoadMore();
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder{
        private MyOnlineClassInfo data;

        public final View view;
        private TextView tvTitle;
        private CircleImageView imvAvatar;
        private ImageView imvDaHoc;
        private TextView tvDate, tvEndDate;
        private LinearLayout llEndDate;

        public ClassViewHolder(View v) {
            super(v);
            view = v;
            tvDate = view.findViewById(R.id.tvDate);
            tvEndDate = view.findViewById(R.id.tvEndDate);
            llEndDate = view.findViewById(R.id.llEndDate);

            tvTitle = view.findViewById(R.id.tvTitle);
            imvAvatar = view.findViewById(R.id.imvAvatar);
            imvDaHoc = view.findViewById(R.id.imvDaHoc);

            // The click reads the data field that bind sets, so it uses whichever record was last
            // bound to this holder.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detailActivity = new Intent(mActivity, DetailOnlineClassActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives the id, title and created date under these keys.
                    bundle.putString("Id",  data.getId());
                    bundle.putString("classTitle",  data.getClassTitle());
                    bundle.putString("createdDate",  data.getCreatedDate());

                    detailActivity.putExtras(bundle);
                    mActivity.startActivity(detailActivity);
                }
            });
        }
        public void bind(MyOnlineClassInfo data){
            this.data = data;
            tvTitle.setText(this.data.getClassTitle());
            String tvDateTxt = "";
            String tvEndDateTxt = "";
            // Null and empty dates both leave the text empty and are not converted.
            if(this.data.getCreatedDate() != null && !this.data.getCreatedDate().equals("")){
                tvDateTxt = DateTimeUtils.convertDateToString(this.data.getCreatedDate());
            }
            if(this.data.getEndDate() != null && !this.data.getEndDate().equals("")){
                tvEndDateTxt = DateTimeUtils.convertDateToString(this.data.getEndDate());
            }
            // Shows "start - end" when both dates exist and only the start when the end is
            // missing. It shows nothing when the start is missing, even if an end date exists.
            if(!tvDateTxt.equals("")){
                if(!tvEndDateTxt.equals("")){
                    tvDate.setText(tvDateTxt + " - " + tvEndDateTxt);
                }else{
                    tvDate.setText(tvDateTxt);
                }
            }else{
                tvDate.setText("");
            }
            // Only status "1" shows the check mark; null or any other value shows the unchecked
            // icon.
            if(data.getStatus() != null && data.getStatus().equals("1")){
                imvDaHoc.setImageResource(R.drawable.check_mark);
            }else{
                imvDaHoc.setImageResource(R.drawable.uncheck);
            }
        }
    }
}
