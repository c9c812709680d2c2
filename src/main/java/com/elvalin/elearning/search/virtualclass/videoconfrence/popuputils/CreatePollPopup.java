/*
 * Dialog for running a poll: the user picks one of seven answer-set presets, Confirm starts the
 * poll and Result ends it, both through CreatePollListener. The isCreatePoll flag sets the order:
 * Confirm works once, and Result only acts after a successful Confirm. onClick handles every view;
 * the radio cases keep at most one preset checked, and the confirm case turns the checked preset
 * into a '|'-separated string.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.popuputils;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.CreatePollListener;

public class CreatePollPopup implements View.OnClickListener {

    private Activity context;
    private Dialog dialog;
    private TextView tvCancel, tvConfirm, tvResult;
    /**
     * One button per preset. onClick keeps the selection exclusive by unchecking the other six.
     */
    private AppCompatRadioButton rb1, rb2, rb3, rb4, rb5, rb6, rb7;
    /**
     * Set only by a successful Confirm and never reset, so it holds for this instance even across
     * another openPopup.
     */
    private boolean isCreatePoll = false;
    private CreatePollListener listener;

    public CreatePollPopup(Activity context, CreatePollListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void openPopup() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width;
        if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
            width = displayMetrics.widthPixels * 90 / 100;
        } else {
            width = displayMetrics.widthPixels * 50 / 100;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.popup_createpoll_layout, null);

        dialog = new Dialog(context, R.style.DialogThemeCorner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        // Not cancelable: the dialog closes only through Cancel or through Result after a poll has
        // started.
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        tvResult = (TextView) contentView.findViewById(R.id.tvResult);
        tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
        tvConfirm = (TextView) contentView.findViewById(R.id.tvConfirm);
        rb1 = (AppCompatRadioButton) contentView.findViewById(R.id.rb1);
        rb2 = (AppCompatRadioButton) contentView.findViewById(R.id.rb2);
        rb3 = (AppCompatRadioButton) contentView.findViewById(R.id.rb3);
        rb4 = (AppCompatRadioButton) contentView.findViewById(R.id.rb4);
        rb5 = (AppCompatRadioButton) contentView.findViewById(R.id.rb5);
        rb6 = (AppCompatRadioButton) contentView.findViewById(R.id.rb6);
        rb7 = (AppCompatRadioButton) contentView.findViewById(R.id.rb7);


        setOnclickView();


    }

    /**
     * All ten views share one onClick, which tells them apart by view id.
     */
    private void setOnclickView() {
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvResult.setOnClickListener(this);
        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);
        rb3.setOnClickListener(this);
        rb4.setOnClickListener(this);
        rb5.setOnClickListener(this);
        rb6.setOnClickListener(this);
        rb7.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays empty except in the confirm path, once a preset has been found checked.
        String strPoll = "";
        switch (v.getId()) {
            case R.id.tvCancel:
                dialog.dismiss();
                break;
            case R.id.tvConfirm:
                // Once a poll has started, further Confirm taps do nothing, so the listener
                // receives at most one start per instance.
                if (!isCreatePoll) {
                    // With nothing checked, only a toast is shown and isCreatePoll stays false, so
                    // Confirm can be tried again.
                    if (!rb1.isChecked() && !rb2.isChecked() && !rb3.isChecked() && !rb4.isChecked() && !rb5.isChecked() && !rb6.isChecked() && !rb7.isChecked()) {
                        Toast.makeText(context, "Bạn chưa chọn ý kiến", Toast.LENGTH_SHORT).show();
                    } else {
                        isCreatePoll = true;
                        // The first checked button in the order rb1 to rb7 wins, and each preset
                        // lists its options joined by '|'. Example: rb4 checked gives "A|B|C",
                        // three options.
                        if (rb1.isChecked())
                            strPoll = "Yes|No";
                        else if (rb2.isChecked())
                            strPoll = "True|False";
                        else if (rb3.isChecked())
                            strPoll = "A|B";
                        else if (rb4.isChecked())
                            strPoll = "A|B|C";
                        else if (rb5.isChecked())
                            strPoll = "A|B|C|D";
                        else if (rb6.isChecked())
                            strPoll = "A|B|C|D|E";
                        else if (rb7.isChecked())
                            strPoll = "A|B|C|D|E|F";
                        // The listener must be non-null. Greying the Confirm text afterwards
                        // signals that the poll has started and that Confirm is spent.
                        listener.onCreatPollListener(strPoll);
                        tvConfirm.setTextColor(context.getResources().getColor(R.color.colorBgGray));
                        Toast.makeText(context, "Bắt đầu lấy khảo sát", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tvResult:
                // Ending the poll calls onClosePollListener and then dismisses; before a start,
                // only a toast explains that no poll is running.
                if (isCreatePoll) {
                    listener.onClosePollListener();
                    Toast.makeText(context, "Kết thúc khảo sát", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, "Bạn chưa bắt đầu khảo sát", Toast.LENGTH_SHORT).show();
                }
                break;

            // Each radio case unchecks the other six and then checks the clicked one, so at most
            // one preset is ever checked.
            case R.id.rb1:
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(false);
                rb7.setChecked(false);
                rb1.setChecked(true);
                break;
            case R.id.rb2:
                rb1.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(false);
                rb7.setChecked(false);
                // rb1 was unchecked just above, so !rb1.isChecked() is true and rb2 ends up
                // checked. The same holds in the rb3 to rb7 cases.
                rb2.setChecked(!rb1.isChecked());
                break;
            case R.id.rb3:
                rb2.setChecked(false);
                rb1.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(false);
                rb7.setChecked(false);
                rb3.setChecked(!rb1.isChecked());

                break;
            case R.id.rb4:
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb1.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(false);
                rb7.setChecked(false);
                rb4.setChecked(!rb1.isChecked());
                break;

            case R.id.rb5:
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb1.setChecked(false);
                rb6.setChecked(false);
                rb7.setChecked(false);
                rb5.setChecked(!rb1.isChecked());
                break;

            case R.id.rb6:
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb1.setChecked(false);
                rb7.setChecked(false);
                rb6.setChecked(!rb1.isChecked());
                break;

            case R.id.rb7:
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(false);
                rb1.setChecked(false);
                rb7.setChecked(!rb1.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing before openPopup. It sets both dimensions: 90%x50% of the screen in portrait
     * and 50%x90% in landscape. Example: 1080x1920 gives 972x960.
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
