/*
 * Shows either a bitmap or a video file in a full-screen dialog, depending on which constructor
 * was used. openPopup inflates the layout, finds the views and wires the listeners, then calls
 * setData. setData either fills the zoomable image view or starts video playback with a seek bar
 * and a play/pause button. While the video plays, a Runnable reposts itself every 500 ms to move
 * the seek bar to the current position. Tapping the popup shows or hides the control bar in video
 * mode only.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.sharescreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.library.customview.CustomVideoView;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.TouchImageView;

public class MediaDataPopup implements View.OnClickListener {

    private Activity context;

    private Dialog dialog;

    private ImageView imvDelete, imvControl;

    private TouchImageView imvImage;

    private TextView tvCurrentTime, tvTotalTime;

    private CustomVideoView videoView;

    private SeekBar seekBar;

    private Bitmap bitmap;

    private String path;

    private MediaController mediaController;

    private boolean isViewImage = false;

    private boolean isViewVideo = false;

    private boolean isViewAudio = false;

    private boolean isPause = false;

    private boolean isViewControl = true;

    private LinearLayout llControl;

    private RelativeLayout rlPopup;

    /**
     * Loop that keeps the seek bar in step with playback; it stops reposting once the video is not
     * playing. onPrepared and the play branch of onClick start it again.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if(seekBar != null) {
                seekBar.setProgress(videoView.getCurrentPosition());
            }

            if(videoView.isPlaying()) {
                // A paused or finished video ends the loop here, so there are no idle callbacks.
                seekBar.postDelayed(onEverySecond, 500);
            }
        }
    };

    /**
     * Image mode: only the bitmap is shown, and the video view and control bar are hidden.
     */
    public MediaDataPopup(Activity context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
        isViewImage = true;
        isViewVideo = false;
        isViewAudio = false;
    }

    /**
     * Video mode: path is played in setData and reloaded after each completion.
     */
    public MediaDataPopup(Activity context, String path) {
        this.context = context;
        this.path = path;
        isViewVideo = true;
        isViewImage = false;
        isViewAudio = false;
    }

    public void openPopup() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int width, height;
        width = dm.widthPixels;
        height = dm.heightPixels;
        View view = LayoutInflater.from(context).inflate(R.layout.media_data_popup, null);

        dialog = new Dialog(context, R.style.DialogThemeNoCorner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
        // Unlike the share alert, this dialog always fills the screen, and back or an outside tap
        // can close it.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        imvDelete = (ImageView) view.findViewById(R.id.imvDelete);
        imvImage = (TouchImageView)view.findViewById(R.id.imvImage);
        videoView = (CustomVideoView)view.findViewById(R.id.videoView);
        imvControl = (ImageView)view.findViewById(R.id.imvControl);
        llControl = (LinearLayout) view.findViewById(R.id.llControl);
        rlPopup = (RelativeLayout)view.findViewById(R.id.rlPopup);
        tvCurrentTime = (TextView)view.findViewById(R.id.tvCurrentTime);
        tvTotalTime = (TextView)view.findViewById(R.id.tvTotalTime);
        seekBar = (SeekBar) view.findViewById(R.id.pbVideo);

        // The close button is raised above the media so it draws on top, though it starts hidden
        // here.
        imvDelete.bringToFront();
        imvDelete.setVisibility(View.GONE);

        llControl.bringToFront();

        // Listeners are attached before setData starts playback, so onPrepared is registered
        // before the video finishes preparing.
        setOnclickView();

        setData();
    }

    private void setData() {
        if (isViewImage) {
            imvImage.setImageBitmap(bitmap);
            imvImage.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            llControl.setVisibility(View.GONE);
        } else if (isViewVideo) {
            mediaController = new MediaController(context);
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);
            videoView.setMediaController(mediaController);

            videoView.setVideoPath(path);
            videoView.requestFocus();
            videoView.setZOrderOnTop(true);
            videoView.start();

            // The max is set again in onPrepared, once the duration is known.
            seekBar.setMax(videoView.getDuration());
            llControl.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            imvImage.setVisibility(View.GONE);
        }
    }

    private void setOnclickView() {
        imvDelete.setOnClickListener(this);
        imvControl.setOnClickListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Max and progress are both in milliseconds: a 90 s video gives a max of 90000,
                // and at 45 s the bar is halfway.
                seekBar.setMax(videoView.getDuration());
                seekBar.postDelayed(onEverySecond, 500);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is reset and the path loaded again, so the next play starts from the
                // beginning. isPause becomes true so the next tap on the control takes the start
                // branch.
                mp.reset();
                videoView.setVideoPath(path);
                isPause = true;
                imvControl.setImageResource(R.drawable.ic_play);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the video; setProgress calls from the loop report fromUser
                // false and do not seek back.
                if(fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        rlPopup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Image mode never shows the control bar, so touches change nothing there.
                if(isViewVideo) {
                    if (isViewControl) {
                        isViewControl = false;
                        llControl.setVisibility(View.GONE);
                    } else {
                        isViewControl = true;
                        llControl.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvDelete:
                dialog.dismiss();
                break;

            case R.id.imvControl:
                // isPause starts false, so the first tap pauses a playing video.
                if(isPause) {
                    isPause = false;
                    videoView.start();
                    imvControl.setImageResource(R.drawable.ic_pause);
                    // Restarts the position loop, which stopped when playback was paused or
                    // finished.
                    seekBar.postDelayed(onEverySecond, 500);
                } else {
                    isPause = true;
                    videoView.pause();
                    imvControl.setImageResource(R.drawable.ic_play);
                }

                break;
        }
    }

    public void resize() {
        // Re-applies the full-screen size set in openPopup, which must have run first.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

}
