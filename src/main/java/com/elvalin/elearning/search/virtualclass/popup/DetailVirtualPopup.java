/*
 * Takes one VirtualClassInfo in the constructor, and openPopup builds, sizes and fills a dialog
 * from it. The close icon dismisses the dialog, and because the dialog is cancelable the back key
 * also closes it.
 */
package com.elvalin.elearning.search.virtualclass.popup;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.object.VirtualClassInfo;
import com.elvalin.elearning.common.utils.DateTimeUtils;

/**
 * Shows a modal card with one virtual class's title, description, start date and duration.
 */
public class DetailVirtualPopup {
    private Context context;
    private Dialog dialog;
    private VirtualClassInfo mVirtualClassInfo;
    private TextView tvClassName,tvDescription,tvDate,tvTime;
    public DetailVirtualPopup(Context context,final VirtualClassInfo mVirtualClassInfo){
        this.context = context;
        this.mVirtualClassInfo = mVirtualClassInfo;
    }
    /**
     * Each call inflates a new layout and creates a new Dialog stored in the field, so the views
     * are bound only after this runs.
     */
    public void openPopup(){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width ;
        // Width is 90% of the screen in portrait and 50% otherwise, e.g. 1080x1920 gives 972 px
        // and 1920x1080 gives 960 px; equal sides count as landscape.
        if (dm.widthPixels < dm.heightPixels)
            width = dm.widthPixels * 90 / 100;
        else
            width = dm.widthPixels * 50 / 100;
        View contentView = LayoutInflater.from(context).inflate(R.layout.detail_virtual_popup, null);
        dialog = new Dialog(context, R.style.DialogThemeCorner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.show();
        // The width and centring are set on the window after show(), and the height wraps the
        // content.
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        tvClassName = contentView.findViewById(R.id.tvClassName);
        tvDescription = contentView.findViewById(R.id.tvDescription);
        tvDate = contentView.findViewById(R.id.tvDate);
        tvTime = contentView.findViewById(R.id.tvTime);
        tvClassName.setText(mVirtualClassInfo.getTitle());
        tvDescription.setText(mVirtualClassInfo.getDescription());
        // The start date goes through DateTimeUtils for display, and the duration is shown with a
        // fixed unit suffix appended.
        tvDate.setText(DateTimeUtils.convertDateToString(mVirtualClassInfo.getStartDate()));
        tvTime.setText(mVirtualClassInfo.getDuration()+" (phút)");
        ImageView imvDelete = contentView.findViewById(R.id.imvDelete);
        imvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
}
