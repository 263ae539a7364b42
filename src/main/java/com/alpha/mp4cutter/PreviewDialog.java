package com.alpha.mp4cutter;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.VideoView;

/**
 * Plays filePath from startMs and stops at endMs, both in milliseconds. Closing the dialog stops
 * playback.
 */
public class PreviewDialog extends Dialog implements Runnable {

    final VideoView videoView;
    final int endMs;
    final Handler handler = new Handler();

    public PreviewDialog(Context context, String filePath, final int startMs, int endMs) {
        super(context);
        this.endMs = endMs;
        setTitle("Preview");
        setContentView(R.layout.preview_dialog);
        videoView = findViewById(R.id.videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.seekTo(startMs);
                videoView.start();
                handler.post(PreviewDialog.this);
            }
        });
        videoView.setVideoPath(filePath);
    }

    /** Checks every 100 ms whether playback has reached the end of the range. */
    @Override
    public void run() {
        if (videoView.getCurrentPosition() >= endMs)
            videoView.pause();
        else
            handler.postDelayed(this, 100);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(this);
        videoView.stopPlayback();
        super.onStop();
    }
}
