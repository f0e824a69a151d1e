/*
 * Plays a looping guide video named by the filename extra, with elapsed and total time readouts, a
 * seek bar and a close button. prepareVideo sets the source and prepares asynchronously. The
 * prepared listener starts playback, fills in the duration and starts progressUpdater, which
 * refreshes the time and the seek bar each second. The display is attached once the surface
 * exists, onStop and onRestart pause and resume playback, and finish tears down the player and the
 * update loop before onDestroy repeats its guarded cleanup.
 */
package com.ro.gameassistant.activity;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ro.gameassistant.R;

import util.ScreenUtils;

import java.io.File;
import java.io.IOException;

public class PlayVideoActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {

    private final String tag = "PlayVideoActivity";
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private TextView durationText;
    private TextView currentTimeText;
    private ImageButton closeButton;
    private SeekBar seekBar;
    /**
     * Plain Handler on the looper of the thread that creates the activity, the main thread here;
     * it only schedules progressUpdater, and its handleMessage adds nothing.
     */
    private final Handler progressHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Reschedules itself first, so the loop runs once a second until finish or onDestroy removes
     * it. Example: a position of 65400 ms gives 65 s, shown as 01:05. The seek bar gets the raw
     * 65400 because its maximum is the duration in milliseconds.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            progressHandler.postDelayed(this, 1000);
            int currentTime = mediaPlayer.getCurrentPosition() / 1000;
            Log.d(tag, "currentTime : " + currentTime);
            int min = currentTime / 60;
            int sec = currentTime % 60;
            String strTime = String.format("%02d:%02d", min, sec);
            currentTimeText.setText(strTime);
            Log.d(tag, "getCurrentPosition : " + mediaPlayer.getCurrentPosition());
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
        }
    };

    private void prepareVideo() throws IOException {
        String guideVideoPath = getIntent().getStringExtra("filename");
        // A vendor copy of the video takes priority. Otherwise the same relative path is opened
        // from the APK assets, which throws IOException when it is absent and sends onCreate to
        // its failure path.
        File guideVideoFile = new File("/vendor/etc/res/GameAssistant", guideVideoPath);
        if (guideVideoFile.exists()){
            mediaPlayer.setDataSource(guideVideoFile.getPath());
        }else{
            AssetFileDescriptor fd = getAssets().openFd(guideVideoPath);
            mediaPlayer.setDataSource(fd);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // Duration in whole seconds, split into minutes and seconds; for example, 125000
                // ms shows as 02:05.
                int duration = mediaPlayer.getDuration() / 1000;
                int min = duration / 60;
                int sec = duration % 60;
                String strTime = String.format("%02d:%02d", min, sec);
                durationText.setText(strTime);

                seekBar.setMax(mediaPlayer.getDuration());
                progressHandler.postDelayed(progressUpdater, 1000);
            }
        });
        mediaPlayer.setLooping(true);
        // Preparation is asynchronous, so the duration readout and the progress loop start only in
        // onPrepared, not here.
        mediaPlayer.prepareAsync();
    }

    /**
     * The null check lets this run twice without harm: finish calls it, and onDestroy calls it
     * again.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Compact and large screens use a separate layout; both layouts must provide the view ids
        // read below.
        setContentView(ScreenUtils.isCompactScreen() || ScreenUtils.isLargeScreen() ? R.layout.activity_play_video_cardpad : R.layout.activity_play_video);
        mediaPlayer = new MediaPlayer();
        durationText = findViewById(R.id.duration_time);
        currentTimeText = findViewById(R.id.current_time);
        seekBar = findViewById(R.id.media_progress_bar);
        surfaceView = findViewById(R.id.surface_view);
        closeButton = findViewById(R.id.button_close);
        // The display is attached in surfaceCreated, because the SurfaceView's surface does not
        // exist yet during onCreate.
        surfaceView.getHolder().addCallback(this);
        closeButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        try {
            prepareVideo();
        } catch (IOException e) {
            e.printStackTrace();
            // The video is in neither place: the idle player is released unstopped and the screen
            // closes.
            mediaPlayer.release();
            mediaPlayer = null;
            finish();
        }
    }

    @Override
    protected void onResume() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(tag, "onDestroy");
        releasePlayer();
        if (progressUpdater != null)
            progressHandler.removeCallbacks(progressUpdater);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_close) {
            mediaPlayer.stop();
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the progress loop's own setProgress calls arrive with fromUser
        // false and are ignored. Seeking also resumes playback.
        if (mediaPlayer != null && fromUser) {
            Log.d(tag, "getProgress : " + seekBar.getProgress());
            mediaPlayer.seekTo(seekBar.getProgress());
            mediaPlayer.start();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(surfaceView.getHolder());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void finish() {
        super.finish();
        releasePlayer();
        progressHandler.removeCallbacks(progressUpdater);
        progressUpdater = null;
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onStop() {
        // Pauses when the screen is hidden; onRestart resumes the same player when the screen
        // comes back.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
}
