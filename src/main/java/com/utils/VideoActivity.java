/*
 * Plays the video named by the path intent extra full screen on a SurfaceView. Playback starts
 * only once the surface exists, and the player is prepared asynchronously, then seeks to the
 * position saved in MMLUtilActivity.GetInstance().videoCurPos. If the surface is destroyed
 * mid-play, the position is stored there and the player is released, so the next surface resumes
 * from it. The end of the video, an error, an exception or the skip button all go through
 * playFinish. playFinish resets the saved position to 0, calls otherDefaultVideoPlayFinish and
 * closes the activity.
 */
package com.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.sdk.MMLUtilActivity;
import com.yxme.thequeen.R;

public class VideoActivity extends Activity implements OnClickListener {

    /**
     * This is read from the allowSkip extra in onCreate with a default of false. It must be set
     * before initView, which decides from it whether the skip button shows.
     */
    private boolean allowSkip;
    private String TAG = "VideoActivity";
    private String path;
    private SurfaceView surfaceView;
    private Button playfinishBtn;
    /**
     * This is null before the surface is created and after release in surfaceDestroyed or
     * playFinish. Every use checks for that.
     */
    private MediaPlayer mediaPlayer;

    private void initView() {
        surfaceView = this.findViewById(R.id.surfaceView);
        playfinishBtn = this.findViewById(R.id.finish);

        // With skipping off, the button is INVISIBLE and has no listener, so it keeps its layout
        // space but can never reach playFinish.
        if (allowSkip){
            playfinishBtn.setVisibility(View.VISIBLE);
            playfinishBtn.setOnClickListener(this);
        }else {
            playfinishBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void play(String path) {
        try {
            // A fresh player is built on each surface creation, because surfaceDestroyed releases
            // and nulls the previous one.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this, Uri.parse(path));
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    int videoCurPos = MMLUtilActivity.GetInstance().videoCurPos;
                    // A saved value of 0 means start from the beginning. Positive values come from
                    // getCurrentPosition in milliseconds, so 12000 resumes twelve seconds in.
                    if (videoCurPos > 0)
                    {
                        mediaPlayer.seekTo(videoCurPos);
                    }
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    playFinish();
                }
            });
            mediaPlayer.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d(TAG, "onError---" + what);
                    playFinish();
                    // Returning false makes MediaPlayer also call the completion listener. The
                    // isFinishing check in playFinish keeps the finish from running twice.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A bad path or data source closes the activity at once rather than leaving an empty
            // surface on screen.
            playFinish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.finish:
                playFinish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the window flags are set
        // first.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.main);
        path = getIntent().getStringExtra("path");
        allowSkip = getIntent().getBooleanExtra("allowSkip",false);
        initView();
        // Playback waits for this callback because setDisplay in play needs a live surface holder.
        surfaceView.getHolder().addCallback(callback);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private Callback callback = new Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "SurfaceHolder 被创建");
            play(path);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "SurfaceHolder 被销毁");
            // The position is saved only while playing. If the player is paused or not yet
            // prepared, the stored value stays as it was.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int videoCurPos = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                MMLUtilActivity.GetInstance().videoCurPos = videoCurPos;
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing back means the video cannot be dismissed that way and ends only through
        // playFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 不执行父类点击事件
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }


    protected void playFinish() {
        if (!isFinishing()){
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Clearing the position first means a later play in a new VideoActivity starts from
            // zero, not from a stale resume point.
            MMLUtilActivity.GetInstance().videoCurPos = 0;
            MMLUtilActivity.GetInstance().otherDefaultVideoPlayFinish();
            this.finish();
        }
    }


}
