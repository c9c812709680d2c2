/*
 * Holds test records and binds each one to a row showing a score, a name, a session label, a start
 * time and a done/not-done icon. The owning activity fills the list through add, addAll and clear,
 * and it must call notifyDataSetChanged itself, as these methods do not notify the RecyclerView. A
 * scroll listener from the constructor calls an optional OnLoadMoreListener near the end of the
 * list. It then suppresses further calls until setLoaded clears the loading flag.
 */
package com.elvalin.elearning.home;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.object.TestOutSideInfo;
import com.elvalin.elearning.common.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ListThiNgoaiLopHocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnLoadMoreListener onLoadMoreListener;
    private Activity mActivity;

    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private List<TestOutSideInfo> items;


    public ListThiNgoaiLopHocAdapter(Activity mActivity, RecyclerView recyclerView) {
        this.mActivity = mActivity;
        this.items = new ArrayList<>();
        // Needs the RecyclerView to have a LinearLayoutManager before construction; otherwise no
        // scroll listener is attached.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Triggers only with at least 11 items, once the last visible position is
                    // within 2 of the count. For example, 15 items with last visible position 13
                    // gives 15 <= 15. The loading flag becomes true even when no listener is set.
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

    public void add(TestOutSideInfo data){
        if(data != null){
            items.add(data);
        }
    }
    public void addAll(List<TestOutSideInfo> data){
        if(data != null){
            items.addAll(data);
        }
    }
    /**
     * Only a non-empty list is cleared, and notification is left to the caller.
     */
    public void clear(){
        if(items != null && items.size() > 0){
            items.clear();
        }
    }

    /**
     * Re-enables load-more after a page has arrived; until it is called, the scroll listener does
     * not fire again.
     */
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_outside_class, parent, false);
        return new ClassViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TestOutSideInfo data = items.get(position);
        ClassViewHolder classViewHolder = (ClassViewHolder) holder;
        classViewHolder.bind(data);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so holders are not shared between positions;
        // onCreateViewHolder inflates one row layout regardless of the type.
        return position;
    }

    public interface OnLoadMoreListener{
        void onLoadMore();
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder{
        private TestOutSideInfo data;

        public final View view;
        private TextView tvMark;
        private TextView tvDotThi;
        private TextView tvCaThi;
        private TextView tvTime;
        private ImageView imvDaLamBai;

        public ClassViewHolder(View v) {
            super(v);
            view = v;
            tvMark = view.findViewById(R.id.tvMark);
            tvDotThi = view.findViewById(R.id.tvDotThi);
            tvCaThi = view.findViewById(R.id.tvCaThi);
            tvTime = view.findViewById(R.id.tvTime);
            imvDaLamBai = view.findViewById(R.id.imvDaLamBai);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        public void bind(TestOutSideInfo data){
            this.data = data;
            // Score and name are shown as received, with no formatting.
            tvMark.setText(this.data.getDiemso());
            tvDotThi.setText(this.data.getName());
            // The session name follows a fixed label prefix; string concatenation turns a null
            // name into the text "null".
            tvCaThi.setText("Ca thi: " + this.data.getRegistorName());
            tvTime.setText(DateTimeUtils.convertDateToString(this.data.getStartTime()));
            // The status is upper-cased in the default locale and compared with the fixed label,
            // so the check mark appears whatever letter case the server sends. Null or any other
            // text shows the unchecked icon.
            if(data.getStatus() != null && data.getStatus().toUpperCase().equals("ĐÃ LÀM BÀI")){
                imvDaLamBai.setImageResource(R.drawable.check_mark);
            }else{
                imvDaLamBai.setImageResource(R.drawable.uncheck);
            }
        }
    }
}
