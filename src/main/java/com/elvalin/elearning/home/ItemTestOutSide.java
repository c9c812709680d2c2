/*
 * A list row for one test record. The constructor inflates item_test_outside_class into this
 * LinearLayout and keeps its three text views and its status image. setData then copies the mark,
 * name, session name and formatted start time into those views, and picks a check or uncheck
 * drawable from the record's status.
 */
package com.elvalin.elearning.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.object.TestOutSideInfo;
import com.elvalin.elearning.common.utils.DateTimeUtils;

public class ItemTestOutSide extends LinearLayout implements View.OnClickListener {
    private TextView tvMark, tvDotThi, tvCaThi, tvTime;
    private ImageView imvDaLamBai;
    private Context mContext;
    private View layout;
    private TestOutSideInfo data;

    public ItemTestOutSide(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.item_test_outside_class, this);
        tvMark = (TextView) layout.findViewById(R.id.tvMark);
        tvDotThi = (TextView) layout.findViewById(R.id.tvDotThi);
        tvCaThi = (TextView) layout.findViewById(R.id.tvCaThi);
        tvTime = (TextView) layout.findViewById(R.id.tvTime);
        imvDaLamBai = (ImageView) layout.findViewById(R.id.imvDaLamBai);
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setData(TestOutSideInfo data) {
        this.data = data;
        tvMark.setText(this.data.getDiemso());
        tvDotThi.setText(this.data.getName());
        // The session name is shown after a fixed label prefix, which is concatenated here and not
        // read from a string resource.
        tvCaThi.setText("Ca thi: "+this.data.getRegistorName());
        // Formats the raw start time through DateTimeUtils before display.
        tvTime.setText(DateTimeUtils.convertDateToString(this.data.getStartTime()));
        // The status is upper-cased before it is compared with the fixed upper-case string, so a
        // match does not depend on letter case. A null status or any other value shows the uncheck
        // drawable.
        if (data.getStatus() != null && data.getStatus().toUpperCase().equals("ĐÃ LÀM BÀI")) {
            imvDaLamBai.setImageResource(R.drawable.check_mark);
        } else {
            imvDaLamBai.setImageResource(R.drawable.uncheck);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

    }

}
