/*
 * Asks the user to confirm screen sharing in a centred dialog that back or an outside tap cannot
 * close. openPopup builds and shows the dialog and wires the two buttons. Confirm calls the
 * ShareScreenListener and then closes the dialog, while Cancel only closes it. openPopup must run
 * before onClick or resize, since both use the dialog it creates.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.sharescreen;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.ShareScreenListener;

public class AlertShareScreenPopup implements View.OnClickListener {

    private Activity context;

    private TextView tvTitle, tvMessage, tvCancel, tvConfirm;

    private Dialog dialog;

    private ShareScreenListener listener;

    public AlertShareScreenPopup(Activity context, ShareScreenListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void openPopup() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080×1920 portrait screen gives 972 px, and a 1920×1080 landscape screen
        // gives 960 px.
        int width90 = (dm.widthPixels * 90) / 100;
        int height90 = (dm.heightPixels * 90) / 100;
        int width50 = (dm.widthPixels * 50) / 100;
        int width = 0;
        // Portrait uses 90% of the width; landscape or square uses 50% so the dialog does not
        // stretch across a wide screen.
        if (dm.widthPixels < dm.heightPixels) {
            width = width90;
        } else {
            width = width50;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.alert_sharescreen_layout, null);

        dialog = new Dialog(context, R.style.DialogThemeCorner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        // Size and gravity are applied after show, on the window the shown dialog now has.
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);

        // Views are looked up from the inflated view before the listeners are attached, because
        // setOnclickView needs tvCancel and tvConfirm to be set.
        setOnclickView();

        tvMessage.setText(context.getResources().getString(R.string.alert_share_screen));

    }

    private void setOnclickView() {
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvConfirm:
                // The listener runs before the dismiss, so the dialog is still open while it
                // reacts.
                listener.onConfirmShareScreen();
                dialog.dismiss();
                break;

            case R.id.tvCancel:
                dialog.dismiss();
                break;
        }
    }

    public void resize() {
        // Makes the dialog fill the screen, replacing the width chosen in openPopup.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

}
