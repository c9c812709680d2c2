/*
 * Backs a RecyclerView of virtual classes, showing each class's title, date range, chairperson and
 * an ended label. A tap is routed by class status: a class that has not started shows a notice, an
 * ongoing class launches the video conference screen, and an ended class replays its recorded
 * video when one exists. The constructor also attaches a scroll listener that asks the
 * OnLoadMoreListener for more rows near the end of the list. The loading flag links the two sides,
 * blocking repeat requests until the caller adds the new rows and calls setLoaded.
 */
package com.elvalin.elearning.search.virtualclass.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.library.customview.VideoViewActivity;
import com.elvalin.elearning.common.object.VirtualClassInfo;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity.VirtualClassActivity;
import com.elvalin.elearning.common.utils.DateTimeUtils;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.SaveShareReferent;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter dùng cho hiển thị danh sách lớp học ảo
 */

public class ListSearchVirtualClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private List<VirtualClassInfo> items;

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    /**
     * How many positions from the end trigger a load.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;

    public ListSearchVirtualClassAdapter(Activity activity, RecyclerView recyclerViews) {
        this.mActivity = activity;
        items = new ArrayList<>();//Khởi tạo List (có data/hiển thị)

        // The scroll listener is attached only when the RecyclerView already has a
        // LinearLayoutManager, so the layout manager must be set before this constructor runs or
        // load-more never fires.
        if (recyclerViews.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViews.getLayoutManager();
            recyclerViews.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Needs at least 11 rows and the last visible position within 2 of the end;
                    // e.g. with 20 rows, a last visible position of 18 gives 20 <= 20 and
                    // triggers, while 17 does not.
                    if (!loading && totalItemCount >= 11 && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even without a listener, so nothing triggers again until setLoaded.
                        loading = true;
                    }
                }
            });
        }

    }

    /**
     * Null items are ignored. None of add, addAll or clear notifies the adapter, so callers must
     * do it themselves.
     */
    public void add(VirtualClassInfo item) {
        if (item != null) {
            items.add(item);
        }
    }

    public void addAll(List<VirtualClassInfo> list) {
        if (list != null) {
            items.addAll(list);
        }
    }

    public void clear() {
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    /**
     * Must be called after each load-more finishes; otherwise loading stays true and scrolling
     * never requests again.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_virtual, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VirtualClassInfo item = items.get(position);
        ((ClassViewHolder) holder).bind(item);
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type means RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    ////////*VIEW HOLDER đổ Data */
    public class ClassViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        /**
         * Set by bind; the click listener reads it, so a tap acts on whichever class was bound
         * last.
         */
        private VirtualClassInfo data;

        private TextView tvFromDate, tvTitle, tvDaKetThuc, tvChuToa;

        public ClassViewHolder(View view) {
            super(view);

            this.view = view;

            tvFromDate = (TextView) this.view.findViewById(R.id.tvFromDate);
            tvTitle = (TextView) this.view.findViewById(R.id.tvTitle);
            tvDaKetThuc = (TextView) this.view.findViewById(R.id.tvDaKetThuc);
            tvChuToa = (TextView) this.view.findViewById(R.id.tvChuToa);

            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Status decides the action; any status other than not-started or ongoing is
                    // treated as ended.
                    if (data.getClassStatus().equals(Constants.VIRTUALCLASS_CHUADIENRA)) {//Nếu là lớp chưa diễn ra
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setTitle("Thông báo");
                        alertDialogBuilder.setMessage("Lớp học chưa diễn ra, bạn không thể vào lớp.");
                        alertDialogBuilder.setPositiveButton(mActivity.getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }else if(data.getClassStatus().equals(Constants.VIRTUALCLASS_DANGDIENRA)){

                        // The stored login name is compared with the class's master username to
                        // decide whether this user joins as chair.
                        String userName = SaveShareReferent.getString("KEY_USERNAME",mActivity);

                        Intent intent = new Intent();
                        if(userName.equals(data.getMasterUsername())){//Nếu username là là chủ toạ
                            intent.putExtra("IS_MASTER",true);
                        }else{
                            intent.putExtra("IS_MASTER",false);
                        }
                        intent.putExtra("MAX_CLIENT",data.getMemberLimit());
                        // The room code goes into shared preferences, not the intent, and is saved
                        // before the activity starts.
                        SaveShareReferent.saveString("KEY_ROONAME",data.getCode(),mActivity);


                        intent.setClass(mActivity,VirtualClassActivity.class);
                        mActivity.startActivity(intent);
                    } else {

                        //Nếu là lớp học ảo xong rồi
                        if (data.getVideoUrl() != null && !data.getVideoUrl().equals("")) {

                            Intent intent = new Intent(mActivity, VideoViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "Xem lại lớp học ảo");
                            bundle.putString("strURLVideo", data.getVideoUrl());
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                        }
                    }


                }
            });

        }

        public void bind(VirtualClassInfo data) {
            this.data = data;

            //Tên
            tvTitle.setText(this.data.getTitle());

            //Thoi gian
            String strFromDate = DateTimeUtils.convertDateToString(this.data.getStartDate());
            String strToDate = DateTimeUtils.convertDateToString(this.data.getEndDate());
            tvFromDate.setText(strFromDate + " - " + strToDate);

            //NguoiTao
            tvChuToa.setText(this.data.getMasterUsername());

            // The ended label shows only for statuses other than not-started and ongoing, matching
            // the ended branch of the click handler.
            if(this.data.getClassStatus().equals(Constants.VIRTUALCLASS_CHUADIENRA)){
                tvDaKetThuc.setVisibility(View.GONE);

            }else if(this.data.getClassStatus().equals(Constants.VIRTUALCLASS_DANGDIENRA)){//Neu la class dang dien ra
                tvDaKetThuc.setVisibility(View.GONE);
            } else {
                tvDaKetThuc.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Called from the scroll listener when the list nears its end; the implementer fetches more
     * rows and then calls setLoaded.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
