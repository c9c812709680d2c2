/*
 * A card showing one test attempt's score as mark/total, with its start and end dates, sized to
 * half the parent's width. Tapping it opens ResultTestActivity with the attempt's id under the key
 * "id". The tap is wired only when the statusFinish passed to the constructor is "3". The two
 * static helpers convert between pixels and density-independent pixels using the screen's
 * densityDpi.
 */
package com.elvalin.elearning.search.onlineclass.itemview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.object.ResultTestInfo;
import com.elvalin.elearning.common.utils.DateTimeUtils;
import com.elvalin.elearning.search.onlineclass.activity.ResultTestActivity;

public class ItemResultTest extends LinearLayout implements View.OnClickListener {

    private View layout;
    private Context mContext;

    private TextView tvTitle,tvStartTime,tvEndTime;


    private ResultTestInfo data;

    public ItemResultTest(Context context,int parentWidth,int pos,String statusFinish) {
        super(context);
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.item_ketqua_thi, this);
        // The width is half of parentWidth. For example, parentWidth = 1080 gives 540 px.
        layout.setLayoutParams(new LayoutParams(parentWidth/2,LayoutParams.WRAP_CONTENT));
        tvTitle = (TextView) layout.findViewById(R.id.tvTitle);

        tvStartTime = (TextView) layout.findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) layout.findViewById(R.id.tvEndTime);

        // Results can only be opened when the status is "3"
        if(statusFinish.equals("3")){
            // equals is called on statusFinish, so it must be non-null. For any other status the
            // card gets no click handler, and taps do nothing.
            layout.setOnClickListener(this);
        }

    }



    public void setData(ResultTestInfo data){
        this.data = data;
        // The values are concatenated as returned, so a mark of 7 and a total of 10 show "7/10".
        tvTitle.setText(this.data.getMark()+"/"+this.data.getTotalMark());
        tvStartTime.setText(DateTimeUtils.convertDateToDayMonthYear(this.data.getStartTime()));
        tvEndTime.setText(DateTimeUtils.convertDateToDayMonthYear(this.data.getEndTime()));
    }
    @Override
    public void onClick(View v) {
        // The id is read from data, so setData must have run before the card can be tapped.
        Intent intent = new Intent(mContext, ResultTestActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id",data.getId());
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Divides by densityDpi/160; for example, 320 px at 320 dpi gives 320 / 2 = 160 dp.
     */
    public static float convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Multiplies by densityDpi/160; for example, 16 dp at 480 dpi gives 16 × 3 = 48 px.
     */
    public static float convertDpToPixel(float dp,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
}
