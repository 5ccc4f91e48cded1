/*
 * Main-thread message loop for the local MP4 player screen; it shares the position field with the
 * prepared listener.
 */
package com.lorrinia.sport.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 updates the seek bar and time labels and reposts itself every second; message 1
 * closes the screen.
 */
class Mp4ProgressHandler extends Handler {

    final SCPlayMp4Activity activity;

    Mp4ProgressHandler(SCPlayMp4Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // With no player, the last stored position is shown again, so the bar keeps its
                // last value instead of resetting.
                if (activity.mediaPlayer != null) {
                    activity.position = activity.mediaPlayer.getCurrentPosition();
                }
                activity.seekBar.setProgress(activity.position);
                activity.leftText.setText(activity.formatTime(activity.position));
                activity.leftText2.setText(activity.formatTime(activity.position));
                // Reposting through activity.handler keeps the loop running until its pending
                // messages are removed.
                activity.handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                activity.finish();
                break;

        }
    }
}
