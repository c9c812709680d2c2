/*
 * Backs a RecyclerView of online classes. add and addAll fill items with MyOnlineClassInfo
 * records, onCreateViewHolder inflates item_lophoccuatoi into a ClassViewHolder, and
 * onBindViewHolder hands the record at each position to that holder's bind. Each holder sets its
 * card width to half the screen and shows a title, a date range and a type label. A tap opens
 * DetailOnlineClassActivity for the record last bound to that holder. Every holder uses the
 * Activity given to the constructor, both for screen metrics and for starting activities.
 */
package com.elvalin.elearning.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.object.MyOnlineClassInfo;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;
import com.elvalin.elearning.common.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class LopDangHocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created empty in the constructor and only changed in place afterwards, so getItemCount can
     * always read its size.
     */
    private List<MyOnlineClassInfo> items;
    private Activity mActivity;

    public LopDangHocAdapter(Activity activity) {

        mActivity = activity;

        items = new ArrayList<MyOnlineClassInfo>();

    }

    /**
     * A null record is dropped. Nothing here notifies the RecyclerView, so callers trigger a
     * redraw themselves after adding.
     */
    public void add(MyOnlineClassInfo data)
    {
        if(data != null)
        {
            items.add(data);
        }
    }

    public void addAll(List<MyOnlineClassInfo> arr)
    {
        if(arr != null)
            items.addAll(arr);
    }

    public void clear()
    {
        if(items != null && items.size() > 0)
            items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View classView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lophoccuatoi, parent, false);

        return new ClassViewHolder(classView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MyOnlineClassInfo data = items.get(position);

        // Now bind the data to the View(Card)
        ClassViewHolder clsHolder = (ClassViewHolder) holder;

        clsHolder.bind(data);

    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {

        public final View view;

        private ImageView imvAvatar;
        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvStatus;
        private LinearLayout llView;
        /**
         * Holds the record from the last bind call. The click listener reads it, so a tap acts on
         * whatever record the row currently shows.
         */
        private MyOnlineClassInfo data;


        public ClassViewHolder(View itemView) {

            super(itemView);

            view = itemView;

            llView = (LinearLayout)view.findViewById(R.id.llView);
            tvTitle = (TextView)view.findViewById(R.id.tvTitle);
            tvDate = (TextView)view.findViewById(R.id.tvDate);
            tvStatus = (TextView)view.findViewById(R.id.tvStatus);
            imvAvatar = (ImageView)view.findViewById(R.id.imvAvatar);

            // On item click listener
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

            // set width
            int widthScreen = mActivity.getResources().getDisplayMetrics().widthPixels;

            // Width is in pixels: half the screen minus 32. For example, a 1080 px wide screen
            // gives 540 - 32 = 508 px. Height wraps the content, and these params replace the ones
            // llView had from the layout.
            int widthItem = widthScreen/2 - 32;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthItem, LinearLayout.LayoutParams.WRAP_CONTENT);

            llView.setLayoutParams(params);

        }

        public void bind(MyOnlineClassInfo data)
        {
            this.data = data;

            tvTitle.setText(this.data.getClassTitle());

            // Builds the range text, passing each present date through
            // DateTimeUtils.convertDateNotHour. Both dates give "start - end", only a start gives
            // "start", and only an end gives " - end" with its leading separator.
            String date = "";

            if(this.data.getClassStartDate() != null && !this.data.getClassStartDate().equals(""))
            {
                date = DateTimeUtils.convertDateNotHour(this.data.getClassStartDate());
            }

            if(this.data.getClassEndDate() != null && !this.data.getClassEndDate().equals(""))
            {
                date = date + " - " + DateTimeUtils.convertDateNotHour(this.data.getClassEndDate());
            }

            if(!date.equals(""))
            {
                tvDate.setText(date);
            }
            else
            {
                tvDate.setText("");
            }

            // Type id "1" shows the Tự chọn label, and every other id shows Bắt buộc.
            if(this.data.getTypeId().equals("1"))
            {
                tvStatus.setText("Tự chọn");
            }
            else
            {
                tvStatus.setText("Bắt buộc");
            }

        }

    }

}
