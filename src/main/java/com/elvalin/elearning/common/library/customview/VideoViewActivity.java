/*
 * Full-screen video player. It stops MediaPlayerService, reads a title, a video location and an
 * online flag from the extras, and plays the video in a CustomVideoView with standard media
 * controls. For an online source, the file name in the URL is encoded and the video is streamed,
 * with a spinner until playback is prepared. An offline source is opened as a file path. The back
 * bar hides in landscape and shows in portrait.
 */
package com.elvalin.elearning.common.library.customview;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.library.playaudio.MediaPlayerService;

import java.net.URLEncoder;

public class VideoViewActivity extends AppCompatActivity implements android.view.View.OnClickListener{

    private ImageView imvBack;
    private String strURLVideo = "";
    private String title = "";
    private TextView tvTitle;
    private CustomVideoView videoPlayer;
    private ProgressBar prBar;
    private LinearLayout llBack;
    /**
     * Online unless the extras say otherwise; with no extras at all this stays false, so the
     * offline path runs.
     */
    private boolean isViewOnline = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
        stopService(new Intent(this, MediaPlayerService.class));

        setContentView(R.layout.basic_play_video_layout_offline);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            strURLVideo = bundle.getString("strURLVideo");
            // A missing key defaults to true, so callers must pass false for local files.
            isViewOnline = bundle.getBoolean("isViewOnline",true);
        }

        initView();
        setOnClickView();

        if(isViewOnline)
            setDataOnline();
        else
            setDataOffline();
    }

    private void initView(){
        prBar = (ProgressBar) findViewById(R.id.prBar);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        videoPlayer = (CustomVideoView) this.findViewById(R.id.videoPlayer);
        imvBack = (ImageView) findViewById(R.id.imvBack);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(title);
    }

    private void setOnClickView(){
        imvBack.setOnClickListener(this);
    }

    private void setDataOnline(){
        // Only the part after the last slash is encoded, so the scheme, host and folders stay as
        // given; with no slash, last is -1, the folder is empty and the whole string is encoded.
        int last = strURLVideo.lastIndexOf("/");
        String folderUrl = strURLVideo.substring(0, (last + 1));
        String fileName = strURLVideo.substring((last + 1), strURLVideo.length());
        // URLEncoder turns spaces into "+", which is replaced with "%20" for a URL path, so "a
        // b.mp4" becomes "a%20b.mp4".
        fileName = URLEncoder.encode(fileName).replace("+", "%20");
        String encodedURLVideo = folderUrl + fileName;

        videoPlayer.setVideoURI(Uri.parse(encodedURLVideo));
        final MediaController mc = new MediaController(this);
        videoPlayer.setMediaController(mc);
        videoPlayer.requestFocus();
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The spinner hides once the stream is ready to play.
                prBar.setVisibility(View.GONE);
            }
        });

        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                prBar.setVisibility(View.GONE);
                // Returning false leaves the error unmarked as handled, so the player's own error
                // handling still runs.
                return false;
            }
        });
        videoPlayer.start();
    }

    private void setDataOffline(){
        // A local path plays without the prepared and error listeners that hide the spinner.
        videoPlayer.setVideoPath(strURLVideo);
        final MediaController mediaController = new MediaController(this);
        videoPlayer.setMediaController(mediaController);
        videoPlayer.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in2,R.anim.slide_out2);
        finish();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()){
            case R.id.imvBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Display metrics are read after the super call, so they already reflect the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration myConfig) {
        super.onConfigurationChanged(myConfig);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Width greater than height is taken as landscape, where the back bar is hidden.
        if(screenWidth > screenHeight) {
            llBack.setVisibility(View.GONE);
        } else{
            llBack.setVisibility(View.VISIBLE);
        }
    }
}
