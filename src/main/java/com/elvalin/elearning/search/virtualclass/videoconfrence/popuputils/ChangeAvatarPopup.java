/*
 * Dialog that offers gallery, camera or cancel for changing an avatar and reports the choice
 * through AlertListener.onChangeAvatar. openPopup inflates and shows the dialog, then routes all
 * three buttons to onClick. resize later stretches the window to fill the screen.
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

public class ChangeAvatarPopup implements View.OnClickListener {
    private Activity context;
    private Dialog dialog;
    private TextView tvCancel;
    private TextView tvGallery;
    private TextView tvCamera;

    private AlertListener listener;

    public ChangeAvatarPopup(Activity context, AlertListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void openPopup() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width, height;
        // The width is 90% of the screen whatever the orientation; for example, 1920 px wide gives
        // 1728.
        width = displayMetrics.widthPixels * 90 / 100;
        height = displayMetrics.heightPixels;

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.change_avatar_layout, null);

        dialog = new Dialog(context, R.style.DialogThemeCorner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        // Not cancelable, so the back key and outside taps are ignored until one of the three
        // buttons is pressed.
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        tvGallery = (TextView) contentView.findViewById(R.id.tvGallery);
        tvCamera = (TextView) contentView.findViewById(R.id.tvCamera);
        tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);


        setOnclickView();

    }

    private void setOnclickView() {
        tvCancel.setOnClickListener(this);
        tvGallery.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                dialog.dismiss();
                break;
            case R.id.tvGallery:
                // true means gallery and false means camera; the listener must be non-null.
                listener.onChangeAvatar(true);
                dialog.dismiss();
                break;
            case R.id.tvCamera:
                listener.onChangeAvatar(false);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Requires openPopup to have run first, since dialog is used without a null check; the window
     * then fills the screen in both directions.
     */
    public void resize() {
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
