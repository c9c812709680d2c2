/*
 * Modal confirm/cancel dialog that shows a caller-supplied message and reports confirmation
 * through AlertListener. The constructor only stores its inputs, and openPopup builds and shows
 * the dialog and then wires both buttons to onClick. resize can be called later, for example after
 * a rotation, to re-fit the dialog to the current screen.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.popuputils;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.AlertListener;

public class AlertPopup implements View.OnClickListener {

    private Activity context;
    private Dialog dialog;
    private TextView tvTitle, tvMessage, tvCancel, tvConfirm;
    private String message;

    private AlertListener listener;

    public AlertPopup(Activity context, String message, AlertListener listener) {
        this.context = context;
        this.listener = listener;
        this.message = message;
    }

    /**
     * Width depends on orientation: 90% of the screen width in portrait and 50% in landscape.
     * Example: 1080x1920 gives 972 px; 1920x1080 gives 960 px.
     */
    public void openPopup() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width;
        if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
            width = displayMetrics.widthPixels * 90 / 100;
        } else {
            width = displayMetrics.widthPixels * 50 / 100;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.alert_sharescreen_layout, null);

        dialog = new Dialog(context, R.style.DialogThemeCorner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        // Not cancelable, so the back key and outside taps do nothing; only the two buttons close
        // the dialog.
        dialog.setCancelable(false);
        dialog.show();
        // Width is applied to the window after show(); height follows the content.
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tvMessage = (TextView) contentView.findViewById(R.id.tvMessage);
        tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
        tvConfirm = (TextView) contentView.findViewById(R.id.tvConfirm);

        // Listeners are attached only after the views are looked up, because setOnclickView
        // dereferences them.
        setOnclickView();

        tvMessage.setText(message);


    }

    private void setOnclickView() {
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                dialog.dismiss();
                break;
            case R.id.tvConfirm:
                // The listener runs before the dismiss, and it must be non-null or the click
                // throws.
                listener.onConfirmAlert();
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing before openPopup has created the dialog. Unlike openPopup, it also fixes the
     * height: 50% of the screen in portrait, 90% in landscape. Example: 1920x1080 gives 960x972.
     */
    public void resize() {
        if (dialog != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width, height;
            if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
                width = displayMetrics.widthPixels * 90 / 100;
                height = displayMetrics.heightPixels * 50 / 100;
            } else {
                width = displayMetrics.widthPixels * 50 / 100;
                height = displayMetrics.heightPixels * 90 / 100;
            }
            dialog.getWindow().setLayout(width, height);
        }
    }
}
