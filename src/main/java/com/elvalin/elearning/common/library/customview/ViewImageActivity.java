/*
 * Shows one image full screen and warns the learner after a stretch of inactivity. The image comes
 * from a URL through Ion when isViewOnline is "1", and is decoded from a local file otherwise. The
 * alert interval arrives in minutes as a string extra and is turned into seconds in timeLeft,
 * which a one-second CountDownTimer counts down. Touches reset the count, and reaching zero shows
 * the learning alert. onStop cancels the timer and reports END_VIEW for the content through
 * Utils.updateLastState.
 */
package com.elvalin.elearning.common.library.customview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.listener.OnExitClassListener;
import com.elvalin.elearning.common.utils.Utils;

public class ViewImageActivity extends AppCompatActivity {
    private ImageView mImage;
    /**
     * All values come from intent extras in onCreate. isViewOnline keeps "1" only when there is no
     * extras bundle, and alertClassLearning holds the alert interval in minutes as text.
     */
    private String strURL = "", filePath = "", learningId = "", idUpdateLastState = "", isViewOnline = "1", alertClassLearning = "";
    private boolean mBound = false;
    private CountDownTimer timerCoutdown = null;
    /**
     * Idle countdown in seconds, held in a one-element array so the anonymous timer and listener
     * classes can change it; for example, an interval of "5" gives 300.
     */
    final long[] timeLeft = {0};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            strURL = extras.getString("strUrl", "");
            filePath = extras.getString("filePath", "");
            isViewOnline = extras.getString("isViewOnline");
            learningId = extras.getString("strLearningId", "");
            idUpdateLastState = extras.getString("classContentId", "");
            alertClassLearning = extras.getString("alertClassLearning", "");
        }
        // Runs after the extras are read because it branches on isViewOnline and uses strURL or
        // filePath.
        initView();
        try {
            // An empty or non-numeric interval throws here, so the catch skips
            // confirmUserIsLearning and no idle timer starts.
            timeLeft[0] = Long.parseLong(alertClassLearning) * 60;
            confirmUserIsLearning();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initView() {
        mImage = (ImageView) findViewById(R.id.mImage);
        try {
            // Any value other than "1" takes the offline branch and reads the image from filePath.
            if (isViewOnline.equals("1")) {
                // Ion loads the image asynchronously and shows default_image both while loading
                // and if the download fails.
                Ion.with(ViewImageActivity.this)
                        .load(strURL)
                        .withBitmap()
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .intoImageView(mImage);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                mImage.setImageBitmap(bitmap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /***
     * Hiển thị dialog confirm nếu người dùng học
     */
    private void confirmUserIsLearning() {
        if (alertClassLearning != null && !alertClassLearning.equals("") && timeLeft[0] > 0) {
            // Runs for up to 86400000 ms (24 hours), ticking once per second. Each tick stands for
            // one second of timeLeft, so the timer only drives the countdown and its own end does
            // nothing.
            timerCoutdown = new CountDownTimer(86400000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The alert opens only on the tick where the count is exactly zero. The
                    // decrement below then takes the count to -1 and lower, so the alert is not
                    // shown again until continue or a touch resets it.
                    if (timeLeft[0] == 0) {
                        Utils.showAlertLearning(ViewImageActivity.this, new OnExitClassListener() {
                            @Override
                            public void onExitClassListener() {
                                // Leaving goes through the normal back handling, which closes the
                                // screen and so reaches onStop, where the timer is cancelled.
                                onBackPressed();
                            }

                            @Override
                            public void onContinueLearn() {
                                try {
                                    // Restarts the full interval; for example, an interval of "5"
                                    // is set back to 300 ticks.
                                    timeLeft[0] = Long.parseLong(alertClassLearning) * 60;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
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

    @Override
    protected void onStop() {
        // Null when no valid interval was given, because the timer is then never created.
        if (timerCoutdown != null) {
            timerCoutdown.cancel();
        }
        // Sent every time the screen stops, including when it only goes to the background.
        Utils.updateLastState(this, "END_VIEW", idUpdateLastState, learningId, "");
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Any touch that reaches the activity restarts the idle countdown with the full
            // interval.
            timeLeft[0] = Long.parseLong(alertClassLearning) * 60;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onTouchEvent(event);
    }
}
