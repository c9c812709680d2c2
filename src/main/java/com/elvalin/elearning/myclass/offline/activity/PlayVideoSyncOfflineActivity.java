/*
 * Plays the video at strURLVideo through a decrypting local server and resumes it from the last
 * saved position. onCreate reads the extras, then getInfoVideo picks the resume point. With no
 * network it reads the saved duration from DatabaseHelper; otherwise it asks the class-join web
 * service for lastState entries and falls back to the database when the file is not matched.
 * myPlay then serves the file through a LocalSingleHttpServer using MyCipherFactory, seeks to
 * endDuration once prepared and records that position. Going back saves the current position
 * again, both locally and through Utils.updateLastState. mServer is shared state, stopped on
 * completion or destroy.
 */
package com.elvalin.elearning.myclass.offline.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.DatabaseHelper;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.library.customview.CustomVideoView;
import com.elvalin.elearning.common.library.playaudio.MediaPlayerService;
import com.elvalin.elearning.common.object.FileInfo;
import com.elvalin.elearning.common.object.ResultClassInfo;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;

import fr.maxcom.http.CipherFactory;
import fr.maxcom.http.LocalSingleHttpServer;
import fr.maxcom.libmedia.Licensing;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.WebSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoSyncOfflineActivity extends AppCompatActivity implements View.OnClickListener {
    private CustomVideoView videoPlayer;
    private ProgressBar prBar;
    private String strURLVideo = "";
    private String title = "";
    private ImageView imvBack, imvSync;
    private TextView tvTitle;
    private FrameLayout rlVideoView;
    private boolean isViewOnline = false;
    private boolean isFullScreen = false;

    private String startTime = "";
    private String endTime = "";

    private int startDuration = 0;
    /**
     * Resume position in milliseconds, which onPrepared seeks to. It stays 0, so playback starts
     * at the beginning, when no saved value is found or parsing fails.
     */
    private int endDuration = 0;
    private boolean isFromOfflineTab = false;
    /**
     * File id of the video. It keys the local attach-file row and is matched against each server
     * entry's fileId.
     */
    private String strId = "";
    private String classId = "";
    /**
     * Token from the extras, saved as the learner id in syncDurationToServer. getInfoVideo uses a
     * separate local token from Application for the Authorization header.
     */
    private String token = "";
    private String id_video = "";

    TextView tvConnectionSuccess, confirmOffline;
    private LinearLayout llBack;
    LinearLayout llConnectFail;
    Handler mHandler = new Handler();
    boolean isRunning = true;
    boolean isAvailableNetwork = true;

    private WebSocket webSocket;
    LocalSingleHttpServer mServer;
    List<ResultClassInfo> listContentClass = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Stops MediaPlayerService before this screen's own playback starts.
        stopService(new Intent(PlayVideoSyncOfflineActivity.this, MediaPlayerService.class));
        setContentView(R.layout.basic_play_video_layout_offline);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Licensing.allow is called with the application context before myPlay creates the
        // LocalSingleHttpServer.
        Licensing.allow(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            strURLVideo = extras.getString("strURLVideo");
            // isViewOnline defaults to true only when extras exist; without extras the field stays
            // false.
            isViewOnline = extras.getBoolean("isViewOnline", true);
            isFromOfflineTab = extras.getBoolean("isFromOfflineTab", false);
            strId = extras.getString("strId", "");
            classId = extras.getString("classId", "");
            token = extras.getString("token", "");
            id_video = extras.getString("id_video", "");
        }

        initView();
        setOnClickView();

        getInfoVideo();
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvConnectionSuccess = (TextView) findViewById(R.id.tvConnectionSuccess);
        confirmOffline = (TextView) findViewById(R.id.confirmOffline);
        llConnectFail = (LinearLayout) findViewById(R.id.llConnectFail);
        prBar = (ProgressBar) findViewById(R.id.prBar);
        videoPlayer = (CustomVideoView) findViewById(R.id.videoPlayer);
        imvBack = (ImageView) findViewById(R.id.imvBack);
        imvSync = (ImageView) findViewById(R.id.imvSync);
        rlVideoView = (FrameLayout) findViewById(R.id.rlVideoView);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        // Starts with both connection banners hidden and the progress bar showing until the video
        // is prepared or fails.
        tvConnectionSuccess.setVisibility(View.GONE);
        llConnectFail.setVisibility(View.GONE);
        prBar.setVisibility(View.VISIBLE);
    }

    private void setOnClickView() {
        imvBack.setOnClickListener(this);
        imvSync.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        // The position is read after super.onBackPressed and saved before finish, so the next open
        // resumes from here.
        if(videoPlayer != null){
            int currentDurationPlay = videoPlayer.getCurrentPosition();
            //LOG END TIME WHEN PLAY VIDEO
            syncDurationToServer(currentDurationPlay);
        }

        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the local server if myPlay created one.
        if (mServer != null)
            mServer.stop();
    }

    /**
     * Records a position in two places: the local row gets it in milliseconds and
     * Utils.updateLastState gets whole seconds. For example, 125400 ms is stored as "125400" and
     * sent as "125", because the integer division drops the remaining 400 ms.
     */
    private void syncDurationToServer(int currentDuration){
        FileInfo fileInfo = new FileInfo();
        fileInfo.setClassId(classId);
        fileInfo.setDuration(String.valueOf(currentDuration));
        fileInfo.setFileName(title);
        fileInfo.setFilePath(strURLVideo);
        fileInfo.setFileId(strId);
        fileInfo.setIdUserLearn(token);
        fileInfo.setIdContentLearn(id_video);

        new DatabaseHelper(PlayVideoSyncOfflineActivity.this).updateAttachFile(fileInfo);
        Utils.updateLastState(PlayVideoSyncOfflineActivity.this, "VIDEO_TIME_UPDATE", id_video, token, String.valueOf(currentDuration/1000));

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imvBack) {
            onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Orientation is judged from the current display size, not from newConfig. A screen wider
        // than it is tall counts as landscape and hides the back bar.
        if (dm.widthPixels > dm.heightPixels) {
            //xoay ngang
            llBack.setVisibility(View.GONE);
        } else {
            //xoay dọc
            llBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides endDuration, and both branches end in myPlay. With no network the saved local
     * duration is used. Online, a matching server entry wins and the local value is only a
     * fallback.
     */
    private void getInfoVideo() {
        boolean isOnline = Utils.isNetworkAvailable(PlayVideoSyncOfflineActivity.this);

        if (!isOnline) {
            FileInfo fileInfo = new DatabaseHelper(PlayVideoSyncOfflineActivity.this).getAttachFileById(strId);
            if (fileInfo != null) {
                try {
                    // The local duration is already in milliseconds. A missing or non-numeric
                    // value throws, is logged, and leaves endDuration at 0.
                    endDuration = Integer.parseInt(fileInfo.getDuration());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            videoPlayer.setMediaController(new MediaController(PlayVideoSyncOfflineActivity.this));
            myPlay(strURLVideo);

        } else {
            Application myApp = Application.getInstance();
            String token = "";
            if (myApp != null) {
                token = myApp.access_token;
            }

            // Asynchronous GET for this class's learning records. Playback is started from the
            // callback, so it begins only after the request completes, with or without a result.
            Ion.with(PlayVideoSyncOfflineActivity.this)
                    .load(Utils.getApiUrl(Webservice.FrUserJoinClass) + "/" + classId)
                    .addHeader("Authorization", "Bearer " + token)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            boolean isFound = false;
                            if (result != null) {
                                try {
                                    JSONObject jsonRootObject = new JSONObject(result);
                                    // Only a response whose status reads "true" and that has a
                                    // data object is parsed; anything else leaves isFound false.
                                    if (jsonRootObject.has("status") && jsonRootObject.getString("status").equals("true") && jsonRootObject.has("data")) {
                                        JSONObject dataObj = jsonRootObject.getJSONObject("data");

                                        if (dataObj != null && dataObj.has("lmsClassUserLearning")) {
                                            JSONArray lmsClassUserLearningArr = dataObj.getJSONArray("lmsClassUserLearning");

                                            if (lmsClassUserLearningArr != null) {
                                                for (int i = 0; i < lmsClassUserLearningArr.length(); i++) {
                                                    ResultClassInfo classInfo = new ResultClassInfo();

                                                    // getString throws if an entry has no lastState. The
                                                    // JSONException aborts the whole parse, and the
                                                    // database fallback below is used.
                                                    classInfo.setLastState(lmsClassUserLearningArr.getJSONObject(i).getString("lastState"));
                                                    // Entries without classContent keep a null fileId
                                                    // and so never match strId.
                                                    if (lmsClassUserLearningArr.getJSONObject(i).has("classContent")) {
                                                        JSONObject classContent = lmsClassUserLearningArr.getJSONObject(i).getJSONObject("classContent");

                                                        classInfo.setId(classContent.getString("id"));
                                                        classInfo.setTitle(classContent.getString("title"));
                                                        classInfo.setFileId(classContent.getString("fileId"));
                                                    }
                                                    listContentClass.add(classInfo);
                                                }
                                            }
                                        }

                                        if (listContentClass != null && listContentClass.size() > 0) {
                                            for (int i = 0; i < listContentClass.size(); i++) {
                                                if (listContentClass.get(i).getFileId() != null && listContentClass.get(i).getFileId().equals(strId)) {
                                                    isFound = true;
                                                    try {
                                                        // The server's lastState is in seconds, so "125"
                                                        // becomes 125000 ms. The first matching entry wins.
                                                        // If its value does not parse, isFound is still true
                                                        // and endDuration stays 0, with no database
                                                        // fallback.
                                                        endDuration = Integer.parseInt(listContentClass.get(i).getLastState()) * 1000;
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // Reached when the request gave no result, the JSON was malformed, or
                            // no entry matched strId.
                            if (!isFound) {
                                FileInfo fileInfo = new DatabaseHelper(PlayVideoSyncOfflineActivity.this).getAttachFileById(strId);
                                if (fileInfo != null) {
                                    try {
                                        endDuration = Integer.parseInt(fileInfo.getDuration());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            Log.d("strURLVideo", strURLVideo);
                            videoPlayer.setMediaController(new MediaController(PlayVideoSyncOfflineActivity.this));

                            myPlay(strURLVideo);
                        }
                    });
        }
    }

    private void myPlay(String url) {
        try {
            // The file at url is served through a local HTTP server whose ciphers come from
            // MyCipherFactory, and the video view plays the local address returned by getURL.
            // mServer stays referenced so that onCompletion or onDestroy can stop it.
            mServer = new LocalSingleHttpServer();
            mServer.setCipherFactory(new MyCipherFactory());
            mServer.start();
            String path = mServer.getURL(url);

            videoPlayer.setVideoPath(path);
            videoPlayer.start();

            // The prepared listener is set after start(). Once the video is ready it hides the
            // progress bar, seeks to endDuration and records that position at once.
            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prBar.setVisibility(View.GONE);
                    videoPlayer.seekTo(endDuration);
                    int currentDuration = videoPlayer.getCurrentPosition();
                    syncDurationToServer(currentDuration);
                }
            });

            videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    prBar.setVisibility(View.GONE);
                    // Returning false reports the error as not handled by this listener; the
                    // progress bar is hidden either way.
                    return false;
                }
            });

            videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    // Stops the local server when playback finishes. onDestroy also checks mServer
                    // and stops it again if it is set.
                    if (mServer != null)
                        mServer.stop();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class MyAsync extends AsyncTask<Void, Integer, Void> {

        @Override
        @SuppressLint("WrongThread")
        protected Void doInBackground(Void... voids) {
            videoPlayer.start();

            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prBar.setVisibility(View.GONE);
                    videoPlayer.seekTo(endDuration);
                    int currentDuration = videoPlayer.getCurrentPosition();
                    syncDurationToServer(currentDuration);
                }
            });

            videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    prBar.setVisibility(View.GONE);
                    return false;
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Supplies the AES-CTR decrypting ciphers that the local server applies to the file bytes.
     */
    private class MyCipherFactory implements CipherFactory{

        @Override
        public Cipher getCipher() throws GeneralSecurityException {
            // getCipher uses a 16-byte all-zero IV, the block size AES/CTR requires, and delegates
            // to rebaseCipher.
            byte[] iv = new byte[16];
            for(int i=0;i<iv.length;i++) {
                iv[i] = 0;
            }
            return rebaseCipher(iv);
        }

        @Override
        public Cipher rebaseCipher(byte[] bytes) throws GeneralSecurityException {
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding", "BC");
            SecretKeySpec key = new SecretKeySpec(Constants.KEY_FILE.getBytes(), "AES");
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes));
            return c;
        }
    }

}
