/*
 * Plays one class video from a URL, resumes at the position saved for it, and reports the position
 * back when the user leaves. getInfoVideo fetches the user's learning records for the class and
 * picks the record whose file id matches strId to set endDuration. It then hands the encoded URL
 * to the player and starts MyAsync, whose prepared listener seeks to that position. Separately, an
 * idle timer counts down seconds and asks whether the user is still learning once it reaches zero;
 * touches that no view handles and onContinueLearn reset it. onBackPressed cancels the timer and
 * sends the last position and an end-of-view event.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.library.customview.CustomVideoView;
import com.elvalin.elearning.common.library.playaudio.MediaPlayerService;
import com.elvalin.elearning.common.listener.OnExitClassListener;
import com.elvalin.elearning.common.object.ResultClassInfo;
import com.elvalin.elearning.common.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoSynOnlineActivity extends AppCompatActivity implements View.OnClickListener {
    private ProgressBar prBar;
    private LinearLayout llBack;
    private ImageView imvBack;
    private CustomVideoView videoPlayer;
    private String strURLVideo = "";
    private String title = "";
    private TextView tvTitle;
    private WebSocket webSocket;

    /**
     * Resume position in milliseconds: the saved lastState in seconds times 1000, or 0 when no
     * matching record or valid number is found.
     */
    private int endDuration = 0;
    /**
     * Learning records from the getInfoVideo response. Each holds a lastState and, when the record
     * has classContent, its id, title and file id.
     */
    List<ResultClassInfo> listContentClass = new ArrayList<>();
    private String strId = "";
    private String classId = "";
    private String learningId = "";
    /**
     * Class content id, passed with learningId to every updateLastState call.
     */
    private String id = "";

    /**
     * Idle limit in minutes, as text. An empty or non-numeric value means the idle timer never
     * starts.
     */
    private String alertClassLearning = "";
    private CountDownTimer timerCoutdown = null;
    /**
     * Set by the prepared listener; until then onBackPressed reports no playback position.
     */
    private boolean isPrepared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Stops MediaPlayerService before this screen's video starts.
        stopService(new Intent(PlayVideoSynOnlineActivity.this, MediaPlayerService.class));
        setContentView(R.layout.basic_play_video_layout_offline);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            strURLVideo = bundle.getString("strURLVideo");
            strId = bundle.getString("strId", "");
            classId = bundle.getString("classId", "");
            alertClassLearning = bundle.getString("alertClassLearning", "");

            learningId = bundle.getString("strLearningId", "");
            id = bundle.getString("classContentId", "");
        }

        initView();
        setOnClickView();
        getInfoVideo();

        try {
            // Converts minutes to seconds, so "5" gives 300. A parse failure throws before
            // confirmUserIsLearning is called, so no timer starts.
            timeLeft[0] = Long.parseLong(alertClassLearning) * 60;
            confirmUserIsLearning();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        prBar = (ProgressBar) findViewById(R.id.prBar);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        videoPlayer = (CustomVideoView) findViewById(R.id.videoPlayer);
        imvBack = (ImageView) findViewById(R.id.imvBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        prBar.setVisibility(View.VISIBLE);
    }

    private void setOnClickView() {
        imvBack.setOnClickListener(this);
    }

    // Seconds left before asking whether the user is still learning
    final long[] timeLeft = {0};
    /**
     * The one-element array lets the anonymous timer and listener classes change the count. The
     * timer starts only for a positive limit, so "0" starts nothing.
     */
    private void confirmUserIsLearning() {
        if (alertClassLearning != null && !alertClassLearning.equals("") && timeLeft[0] > 0L) {
            // Runs for 86400000 ms (24 hours) and ticks once a second, each tick being one second
            // of the countdown. After 24 hours onFinish does nothing, so the prompts stop.
            timerCoutdown = new CountDownTimer(86400000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The alert shows on the tick where the count is 0. The decrement below then
                    // takes it to -1 and lower, so the alert does not show again until a reset.
                    // With a limit of "1", the count starts at 60 and the alert comes on the 61st
                    // tick.
                    if (timeLeft[0] == 0) {
                        Utils.showAlertLearning(PlayVideoSynOnlineActivity.this, new OnExitClassListener() {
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

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and finishes the activity; the cancelling and reporting
        // below still run in this call.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        if (timerCoutdown != null)
            timerCoutdown.cancel();

        if (videoPlayer != null && isPrepared) {
            // The position is in milliseconds and is sent as whole seconds, so 125400 becomes
            // "125". This is the unit getInfoVideo multiplies by 1000 when resuming.
            int position = videoPlayer.getCurrentPosition();
            Utils.updateLastState(PlayVideoSynOnlineActivity.this,"VIDEO_TIME_UPDATE", id, learningId, String.valueOf(position / 1000));

        }
        // The end-of-view event is sent whether or not playback was ever prepared.
        Utils.updateLastState(PlayVideoSynOnlineActivity.this,"END_VIEW", id, learningId, "");

        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view handled, so only those touches
        // reset the idle count to the full limit.
        try {
            timeLeft[0] = Long.parseLong(alertClassLearning) * 60;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also cancels the timer when the activity is destroyed without going through
        // onBackPressed.
        if (timerCoutdown != null)
            timerCoutdown.cancel();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imvBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // When the width is larger than the height, as in landscape, the back bar is hidden.
        if (metrics.widthPixels > metrics.heightPixels) {
            llBack.setVisibility(View.GONE);
        } else {
            llBack.setVisibility(View.VISIBLE);
        }
    }

    private void getInfoVideo() {
        // Offline, the video is never loaded and the progress bar is hidden.
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            prBar.setVisibility(View.GONE);
            return;
        }

        Application instance = Application.getInstance();
        String access_token = "";
        // Without an Application instance, the request is sent with an empty bearer token.
        if (instance != null) {
            access_token = instance.access_token;
        }

        StringBuilder dataURL = new StringBuilder();
        dataURL.append("/").append(classId);

        Ion.with(PlayVideoSynOnlineActivity.this).load(Utils.getApiUrl(Webservice.FrUserJoinClass) + dataURL)
                .addHeader("Authorization", "Bearer " + access_token)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String response) {
                // A null response, a status other than "true" or a JSON error skips resuming. The
                // video still loads below and plays from the start.
                if (response != null) {
                    try {
                        JSONObject result = new JSONObject(response);
                        if (result.has("status") && result.getString("status").equals("true")) {
                            if (result.has("data")) {
                                JSONObject dataLearning = result.getJSONObject("data");
                                if (dataLearning != null && dataLearning.has("lmsClassUserLearning")) {
                                    JSONArray listLearning = dataLearning.getJSONArray("lmsClassUserLearning");
                                    if (listLearning != null) {
                                        for (int i = 0; i < listLearning.length(); i++) {
                                            ResultClassInfo classInfo = new ResultClassInfo();
                                            // A record without lastState throws JSONException,
                                            // which abandons the rest of the parse and the resume
                                            // lookup. Records already added stay in
                                            // listContentClass.
                                            classInfo.setLastState(listLearning.getJSONObject(i).getString("lastState"));
                                            if (listLearning.getJSONObject(i).has("classContent")) {
                                                JSONObject classContent = listLearning.getJSONObject(i).getJSONObject("classContent");
                                                classInfo.setId(classContent.getString("id"));
                                                classInfo.setTitle(classContent.getString("title"));
                                                classInfo.setFileId(classContent.getString("fileId"));
                                            }

                                            listContentClass.add(classInfo);
                                        }
                                    }
                                }
                            }


                            // Resume from the last saved position of this file
                            if (listContentClass != null && listContentClass.size() > 0) {
                                for (int i = 0; i < listContentClass.size(); i++) {
                                    // Records lacking classContent have no file id and are
                                    // skipped, and the first matching record wins.
                                    if (listContentClass.get(i).getFileId() != null && listContentClass.get(i).getFileId().equals(strId)) {
                                        try {
                                            // A non-numeric lastState leaves endDuration at 0.
                                            endDuration = Integer.parseInt(listContentClass.get(i).getLastState()) * 1000;
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                // For example, videos/My File.mp4 becomes videos/My%20File.mp4: URLEncoder turns
                // the space into "+", and replace changes that to %20, while a literal "+" in the
                // name is already encoded as %2B. With no slash, index is -1 and the whole string
                // is encoded as the file name.
                int index = strURLVideo.lastIndexOf("/");

                // Encode only the file name part of the URL
                String videoPath = strURLVideo.substring(0, index + 1) +
                        URLEncoder.encode(strURLVideo.substring(index + 1, strURLVideo.length())).replace("+", "%20");
                Log.d("videoPath", videoPath);
                videoPlayer.setVideoURI(Uri.parse(videoPath));
                MediaController mediaController = new MediaController(PlayVideoSynOnlineActivity.this);
                videoPlayer.setMediaController(mediaController);
                videoPlayer.requestFocus();

                // Playback is set up only after this response arrives, whether or not the request
                // succeeded.
                new MyAsync().execute();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private class MyAsync extends AsyncTask<Void, Integer, Void> {

        int current = 0;

        @Override
        @SuppressLint("WrongThread")
        protected Void doInBackground(Void... params) {
            // Requests playback, then registers the listeners. The prepared listener hides the
            // progress bar, seeks to endDuration and marks isPrepared.
            videoPlayer.start();
            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prBar.setVisibility(View.GONE);
                    // Seeks to the resume position in milliseconds; 0 plays from the start.
                    videoPlayer.seekTo(endDuration);
                    isPrepared = true;
                }
            });
            videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    prBar.setVisibility(View.GONE);
                    // After hiding the progress bar, returns false, reporting the error as not
                    // handled.
                    return false;
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
