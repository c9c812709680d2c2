/*
 * A list row for one online class. The constructor inflates the class-row layout into this
 * LinearLayout, finds its child views and makes a tap on the row open DetailOnlineClassActivity.
 * setData stores a MyOnlineClassInfo and fills the title, date text and status icon from it. The
 * tap handler reads the stored object, so setData has to run before the row can be tapped. The
 * isLearning flag, fixed at construction, chooses between a start-date-only row with no status
 * icon and a date-range row that shows a check or uncheck icon.
 */
package com.elvalin.elearning.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.library.customview.CircleImageView;
import com.elvalin.elearning.common.object.MyOnlineClassInfo;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;
import com.elvalin.elearning.common.utils.DateTimeUtils;

public class ItemLearningClass extends LinearLayout implements View.OnClickListener {
    private TextView tvDate, tvEndDate, tvTitle;
    private CircleImageView imvAvatar;
    /**
     * Overwritten by the constructor. True means a start-date-only row with imvDaHoc hidden; false
     * means a start–end range with the status icon shown.
     */
    private boolean isLearning = true;
    private Context mContext;
    private View layout;
    private MyOnlineClassInfo data;
    private LinearLayout llEndDate;
    private ImageView imvDaHoc;

    public ItemLearningClass(Context context, boolean isLearning) {
        super(context);
        mContext = context;
        this.isLearning = isLearning;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root, inflate attaches the layout under this view and returns this view, so
        // the listener set on layout below covers the whole row.
        layout = inflater.inflate(R.layout.item_search_class, this);
        tvDate = (TextView) layout.findViewById(R.id.tvDate);
        tvEndDate = (TextView) layout.findViewById(R.id.tvEndDate);
        llEndDate = (LinearLayout) layout.findViewById(R.id.llEndDate);
        tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
        imvAvatar = (CircleImageView) layout.findViewById(R.id.imvAvatar);
        imvDaHoc = (ImageView) layout.findViewById(R.id.imvDaHoc);
        if (isLearning)
            imvDaHoc.setVisibility(View.GONE);
        else
            imvDaHoc.setVisibility(View.VISIBLE);
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the class id, its title and the unformatted created date under the keys
                // Id, classTitle and createdDate, all taken from the object setData last stored.
                Intent intent = new Intent(mContext, DetailOnlineClassActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Id", data.getId());
                bundle.putString("classTitle", data.getClassTitle());
                bundle.putString("createdDate", data.getCreatedDate());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        // The separate end-date block stays hidden, and tvEndDate is never filled. When an end
        // date is shown, setData appends it to tvDate instead.
        llEndDate.setVisibility(GONE);

    }

    public void setData(MyOnlineClassInfo data) {
        this.data = data;
        tvTitle.setText(this.data.getClassTitle());
        String sDate = "";
        String eDate = "";
        // A null or empty date is left blank instead of being formatted, and the branches below
        // use a blank value to choose the text.
        if (this.data.getCreatedDate() != null && !this.data.getCreatedDate().equals("")){
            sDate = DateTimeUtils.convertDateToString(this.data.getCreatedDate());
        }
        if (this.data.getEndDate() != null  && !this.data.getEndDate().equals("")){
            eDate = DateTimeUtils.convertDateToString(this.data.getEndDate());
        }

        if (isLearning) {
            if (!sDate.equals("")) {
                tvDate.setText(sDate);
            } else {
                tvDate.setText("");
            }
        } else {
            // Both dates present gives "start - end". A missing end date gives the start date
            // alone. A missing start date blanks the text even when an end date exists.
            if (!sDate.equals("")) {
                if (!eDate.equals("")) {
                    tvDate.setText(sDate + " - " + eDate);
                } else {
                    tvDate.setText(sDate);
                }
            } else {
                tvDate.setText("");
            }
        }
        if(!isLearning){
            // Only the status string "1" shows check_mark. A null status or any other value shows
            // uncheck, and in learning mode the icon is left as it is.
            if( data.getStatus() != null && data.getStatus().equals("1")){
                imvDaHoc.setImageResource(R.drawable.check_mark);
            }else{
                imvDaHoc.setImageResource(R.drawable.uncheck);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

}
