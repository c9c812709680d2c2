/*
 * Full-screen screen that shows a title and an HTML body passed in the intent extras, with a back
 * button. Images in the HTML are fetched by URLImageParse, which puts each one into the text view
 * once its download completes.
 */
package com.elvalin.elearning.common.library.customview;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;

public class LearningActivity extends AppCompatActivity implements android.view.View.OnClickListener {

    private ImageView imvBack;
    private TextView tvTitle;
    /**
     * The extras replace these defaults and are read without a default, so a missing key leaves
     * null.
     */
    private String contentDetail = "";
    private String contentTitle = "";
    private TextView htmlTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_html_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Shows over the lock screen, wakes the display and keeps it on, and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            contentDetail = bundle.getString("contentDetail");
            contentTitle = bundle.getString("contentTitle");
        }
        initView();
        setOnClickView();

    }

    private void initView() {
        htmlTextView = findViewById(R.id.html_text);
        tvTitle = findViewById(R.id.tvTitle);
        imvBack = findViewById(R.id.imvBack);
        tvTitle.setText(contentTitle);
        // The parser is given the text view so it can refresh the text when an image arrives.
        URLImageParse urlImageParse = new URLImageParse(this, htmlTextView);
        // The flags overload of fromHtml exists from Android N on; older versions use the overload
        // without flags, with the same image getter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            htmlTextView.setText(Html.fromHtml(contentDetail, Html.FROM_HTML_MODE_LEGACY, urlImageParse, null));
        else
            htmlTextView.setText(Html.fromHtml(contentDetail, urlImageParse, null));
    }

    private void setOnClickView() {
        imvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(android.view.View view) {
        // Only the back icon is handled; any other id falls through and does nothing.
        switch (view.getId()) {
            case R.id.imvBack:
                onBackPressed();
                break;
        }
    }
}
