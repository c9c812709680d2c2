/*
 * Shows a user's online classes as a RecyclerView list and opens a detail screen when a row is
 * tapped. Callers fill the list through add, addAll and clear, then must call notifyDataSetChanged
 * themselves, since none of these methods notify the view. Each row is a ClassViewHolder inflated
 * from the shared search-class layout. bind stores the row's item in the holder, and the holder's
 * click listener reads that stored item to build the launch intent.
 */
package com.elvalin.elearning.myclass.online.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.library.customview.CircleImageView;
import com.elvalin.elearning.common.object.MyOnlineClassInfo;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;
import com.elvalin.elearning.common.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ListMyOnlineClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity = null;
    /**
     * Backing list, created empty in the constructor and never reassigned, so getItemCount works
     * before any data arrives.
     */
    private List<MyOnlineClassInfo> items;

    public ListMyOnlineClassAdapter(Activity mActivity, RecyclerView recyclerView) {
        this.mActivity = mActivity;
        items = new ArrayList<>();
    }

    /**
     * Null items are dropped, so getItemCount only counts real entries.
     */
    public void add(MyOnlineClassInfo classInfo) {
        if (classInfo != null) {
            items.add(classInfo);
        }
    }

    public void addAll(List<MyOnlineClassInfo> data) {
        if (data != null) {
            items.addAll(data);
        }
    }

    /**
     * Empties the list without telling the RecyclerView, so the caller must notify after
     * refilling.
     */
    public void clear() {
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_class, parent, false);
        RecyclerView.ViewHolder viewHolder = new ClassViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyOnlineClassInfo classInfo = items.get(position);
        ClassViewHolder classViewHolder = (ClassViewHolder) holder;
        classViewHolder.bind(classInfo);
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * recycled holder for the same position. onCreateViewHolder ignores the type and inflates the
     * same layout every time.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        private TextView tvDate, tvTitle;
        private ImageView imvDaHoc;
        private CircleImageView imvAvatar;

        private MyOnlineClassInfo data;

        public ClassViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            imvAvatar = (CircleImageView) view.findViewById(R.id.imvAvatar);
            imvDaHoc = (ImageView) view.findViewById(R.id.imvDaHoc);
            imvDaHoc.setVisibility(View.GONE);

            // Registered once per holder. It reads the data field at click time, so after a rebind
            // a tap opens the holder's current item. The id, title and created date are passed
            // under the keys Id, classTitle and createdDate.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, DetailOnlineClassActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Id", data.getId());
                    bundle.putString("classTitle", data.getClassTitle());
                    bundle.putString("createdDate", data.getCreatedDate());
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            });

        }

        public void bind(MyOnlineClassInfo data) {
            this.data = data;
            tvTitle.setText(this.data.getClassTitle());
            // A null or empty date sets blank text, so a reused holder does not keep the previous
            // row's date.
            if (this.data.getCreatedDate() != null && !this.data.getCreatedDate().equals("")) {
                tvDate.setText(DateTimeUtils.convertDateToString(this.data.getCreatedDate()));
            } else {
                tvDate.setText("");
            }
        }
    }

}
