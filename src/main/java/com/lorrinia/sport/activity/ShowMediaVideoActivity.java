/*
 * Plays one video file whose path arrives in the "videaPath" intent extra. onCreate registers this
 * activity as the VideoView's prepared, completion and error listener and then sets the path.
 * Playback starts only in onPrepared. Completion does nothing, and onError returns false, so
 * VideoView's own error handling runs.
 */
package com.lorrinia.sport.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.lorrinia.sport.R;

/**
 * 用来展示视频的界面
 */
public class ShowMediaVideoActivity extends Activity implements MediaPlayer
        .OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {


    private String videoPath;
    private VideoView videoView;

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_media_video);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("videaPath");
            videoView.setVideoPath(videoPath);


        }

    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Starting here rather than in onCreate waits until the player has the file ready.
        videoView.start();
    }
}
