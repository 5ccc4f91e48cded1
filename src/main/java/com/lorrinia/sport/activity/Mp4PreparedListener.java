/*
 * Sets up the player screen once the MediaPlayer is prepared. The seek bar range and both pairs of
 * time labels come from the player, then the saved position is restored.
 */
package com.lorrinia.sport.activity;

import android.media.MediaPlayer;

/**
 * 视频准备就绪后更新控件
 */
class Mp4PreparedListener implements MediaPlayer.OnPreparedListener {

    final SCPlayMp4Activity activity;

    Mp4PreparedListener(SCPlayMp4Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The bar's max is the duration in milliseconds, the same unit as the positions later set
        // as its progress.
        activity.seekBar.setMax(mp.getDuration());
        activity.handler.sendEmptyMessage(0);
        activity.leftText.setText(activity.formatTime(mp.getCurrentPosition()));
        activity.leftText2.setText(activity.formatTime(mp.getCurrentPosition()));
        activity.rightText.setText(activity.formatTime(mp.getDuration()));
        activity.rightText2.setText(activity.formatTime(mp.getDuration()));
        mp.seekTo(activity.position);
    }
}
