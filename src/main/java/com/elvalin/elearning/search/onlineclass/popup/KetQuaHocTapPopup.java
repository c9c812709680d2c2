/*
 * Shows a centered, cancelable dialog with a learner's results for one content item: whether it is
 * required, whether it is finished, and, for content that is not offline, its view count and total
 * access time in minutes. Each openPopup call builds a new Dialog and stores it in the field that
 * the close button dismisses. The access time arrives as a string, is parsed, formatted to two
 * decimals, and given a leading zero when it is below one.
 */
package com.elvalin.elearning.search.onlineclass.popup;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.object.ContentInfo;
import com.elvalin.elearning.common.utils.Constants;

import java.text.DecimalFormat;

public class KetQuaHocTapPopup {

    private Context context;
    private Dialog dialog;

    public KetQuaHocTapPopup(Context context) {
        this.context = context;
    }

    public void openPopup(ContentInfo dataContent) {

        // The dialog is 90% of the screen width in portrait and 50% in landscape; e.g. a 1080 px
        // wide portrait screen gives 972 px, and a 1920 px wide landscape screen gives 960 px.
        int widthScreen = 0, heightScreen = 0, w = 0;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        widthScreen = metrics.widthPixels;
        heightScreen = metrics.heightPixels;
        if (widthScreen < heightScreen) {
            w = (widthScreen * 90) / 100;
        } else {
            w = (widthScreen * 50) / 100;
        }

        final View view = LayoutInflater.from(context).inflate(R.layout.popup_ketquahoctap, null);

        dialog = new Dialog(context, R.style.DialogThemeCorner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
        // Height wraps the content; only the width is fixed.
        dialog.getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView tvTime = (TextView) view.findViewById(R.id.tvTGTC);
        TextView tvViews = (TextView) view.findViewById(R.id.tvSLX);
        TextView tvCompletion = (TextView) view.findViewById(R.id.tvTTHT);
        TextView tvRequired = (TextView) view.findViewById(R.id.tvTTBB);
        ImageView imvDelete = (ImageView) view.findViewById(R.id.imvDelete);

        imvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Both flags are strings; only the exact value "true" counts, and null or anything else
        // shows the negative text.
        if (dataContent.getIsRequired() != null && dataContent.getIsRequired().equals("true")) {
            tvRequired.setText("Trạng thái bắt buộc: Có");
        } else {
            tvRequired.setText("Trạng thái bắt buộc: Không");
        }

        if (dataContent.getIsFinish() != null && dataContent.getIsFinish().equals("true")) {
            tvCompletion.setText("Trạng thái hoàn thành: Hoàn thành");
        } else {
            tvCompletion.setText("Trạng thái hoàn thành: Chưa hoàn thành");
        }

        // Offline content has no tracked views or time here, so both fields show "--".
        if (!dataContent.getType().getId().equals(Constants.content_offline)) {

            // Stays "0" if learnTime is null or unparsable, because the exception is caught below.
            String strTime = "0";
            try {
                // Swapping the comma for a period lets a value like "2,5" parse as 2.5.
                double d = Double.parseDouble(dataContent.getLearnTime().replace(",", "."));
                // "#.00" forces two decimals but drops a zero integer part, so 0.5 becomes ".50"
                // or ",50" depending on the locale's separator, while 2.5 becomes "2.50" or
                // "2,50".
                DecimalFormat decimalFormat = new DecimalFormat("#.00");
                String formate = decimalFormat.format(d);
                strTime = formate;
                // Values below 1 are formatted without a leading zero, so prepend it
                if (formate.contains(",")) {
                    String[] arrString = formate.split(",");
                    // An empty first piece means the integer part was dropped; e.g. ",50" splits
                    // into "" and "50" and becomes "0,50".
                    if (arrString != null && arrString.length > 0 && arrString[0].equals("")) {
                        strTime = "0," + arrString[1];
                    }
                } else if (formate.contains(".")) {
                    // split takes a regex, so the period is escaped to match it literally; the
                    // rebuilt value still uses a comma.
                    String[] arrString = formate.split("\\.");
                    if (arrString != null && arrString.length > 0 && arrString[0].equals("")) {
                        strTime = "0," + arrString[1];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            tvViews.setText("Tổng số lượt xem: " + dataContent.getLearnCount());
            tvTime.setText("Tổng thời gian truy cập: " + strTime + " phút");
        } else {
            tvViews.setText("Tổng số lượt xem: --");
            tvTime.setText("Tổng thời gian truy cập: --");
        }
    }


}
