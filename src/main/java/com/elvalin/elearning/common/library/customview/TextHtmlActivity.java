/*
 * Shows an HTML lesson and its title, loads its images through URLImageParse, and adds an
 * inactivity check. onCreate reads the content and ids from the extras and renders the text. If
 * the alert interval in minutes parses, it then starts a countdown in seconds that every touch
 * refills. At zero Utils.showAlertLearning lets the user leave or continue, and onStop cancels the
 * countdown and records an END_VIEW state through Utils.updateLastState.
 */
package com.elvalin.elearning.common.library.customview;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.listener.OnExitClassListener;
import com.elvalin.elearning.common.utils.Utils;

public class TextHtmlActivity extends AppCompatActivity implements android.view.View.OnClickListener {

    private ImageView imvBack;
    private TextView tvTitle;
    private String contentDetail = "";
    private String contentTitle = "";
    private TextView htmlTextView;
    private String learningId = "";
    private String idUpdateLastState = "";
    private String alertClassLearning = "";
    private CountDownTimer timerCoutdown = null;
    /**
     * Seconds left before the alert, shared by the timer tick, the touch handler and the continue
     * callback; "10" minutes gives 600.
     */
    final long[] timeLeft = {0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_html_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            contentDetail = bundle.getString("contentDetail");
            contentTitle = bundle.getString("contentTitle");
            // Read with an empty default so the ids and the interval are non-null later.
            learningId = bundle.getString("strLearningId", "");
            idUpdateLastState = bundle.getString("classContentId", "");
            alertClassLearning = bundle.getString("alertClassLearning", "");
        }
        initView();
        setOnClickView();

        try {
            // Runs after initView; an empty or non-numeric interval throws here, the exception is
            // printed, and the timer is skipped, so the content is still shown without the alert.
            timeLeft[0] = Long.parseLong(alertClassLearning) * 60;
            confirmUserIsLearning();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        htmlTextView = findViewById(R.id.html_text);
        tvTitle = findViewById(R.id.tvTitle);
        imvBack = findViewById(R.id.imvBack);
        tvTitle.setText(contentTitle);
        URLImageParse urlImageParse = new URLImageParse(this, htmlTextView);
        // A rendering error is printed and the text is left unset, so a bad body does not end
        // onCreate.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                htmlTextView.setText(Html.fromHtml(contentDetail, Html.FROM_HTML_MODE_LEGACY, urlImageParse, null));
            else
                htmlTextView.setText(Html.fromHtml(contentDetail, urlImageParse, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClickView() {
        imvBack.setOnClickListener(this);
    }

    private void confirmUserIsLearning() {
        if (alertClassLearning != null) {
            if (!alertClassLearning.equals("")) {
                // Starts only for a positive interval; "0" or a negative number leaves no timer.
                if (timeLeft[0] > 0) {
                    // The 24-hour length only limits how long the ticks run; the real count is
                    // kept in timeLeft and lowered by one on each one-second tick.
                    timerCoutdown = new CountDownTimer(1000 * 60 * 60 * 24, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // At zero the alert opens, and the decrement right after moves the
                            // count to -1, so the alert does not reopen until the count is
                            // refilled.
                            if (timeLeft[0] == 0) {
                                Utils.showAlertLearning(TextHtmlActivity.this, new OnExitClassListener() {
                                    @Override
                                    public void onExitClassListener() {
                                        onBackPressed();
                                    }

                                    @Override
                                    public void onContinueLearn() {
                                        try {
                                            timeLeft[0] = Long.parseLong(alertClassLearning) * 60;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            timeLeft[0]--;
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    timerCoutdown.start();
                }
            }
        }
    }

    @Override
    public void onClick(android.view.View view) {
        switch (view.getId()) {
            case R.id.imvBack:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onStop() {
        // Cancels the ticks while the screen is hidden, then records END_VIEW with the content and
        // learning ids.
        if (timerCoutdown != null)
            timerCoutdown.cancel();
        Utils.updateLastState(TextHtmlActivity.this, "END_VIEW", idUpdateLastState, learningId, "");
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Each touch resets the count to the full interval before normal dispatch.
            timeLeft[0] = Long.parseLong(alertClassLearning) * 60;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(event);
    }
}
