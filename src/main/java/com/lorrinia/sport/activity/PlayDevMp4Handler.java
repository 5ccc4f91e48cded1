/*
 * Drives the device video player screen by message code. Message 0 is a once-a-second tick that
 * shows download progress and refreshes playback progress. Message 1 broadcasts a refresh and
 * closes the screen, 3 starts playing the local file at the saved position, and 4 rebuilds the
 * player.
 */
package com.lorrinia.sport.activity;

import android.os.Handler;
import android.os.Message;

import com.lorrinia.sport.R;
import com.meltelin.un.tool.util.UNLog;

class PlayDevMp4Handler extends Handler {

    final SCPlayDevMp4Activity activity;

    PlayDevMp4Handler(SCPlayDevMp4Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (!activity.m_bDownloadEnd) {
                    // Percent downloaded: for example, dlSize 250 of fileSize 1000 gives 25.0,
                    // which is formatted into the playmp4_has_dl string.
                    double ratio = (activity.dlSize * 100.0 / activity.fileSize) * 1.0;
                    String rstStr = String.format(activity.getResources().getString(R.string.playmp4_has_dl), ratio);
                    activity.rightTipsText.setText(rstStr);
                } else {
                    activity.rightTipsText.setText(activity.getResources().getString(R.string.playmp4_has_downloaded));
                }
                if (activity.videoView.isPlaying()) {
                    activity.refreshProgress();
                }
                // The tick reposts itself in both branches, so it keeps running after the download
                // ends.
                activity.myHandler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                activity.sendRefreshBroadcast();
                activity.finish();
                break;
            case 3:
                UNLog.debug_print(0, "SCPlayDevMp4Activity", "MP4_VIDEO_READY_PLAY and the curPosition  is " + activity.curPosition);
                activity.isPlayingLocal = true;
                activity.hasError = false;
                // Drops any other queued message 3, so the file is not restarted a second time.
                activity.myHandler.removeMessages(3);
                activity.videoView.setVideoPath(activity.sLocalPath);
                activity.videoView.start();
                activity.videoView.seekTo(activity.curPosition);
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                    activity.loadingDialog = null;
                }
                break;
            case 4:
                activity.resetPlayer();
                activity.initPlayer();
                break;
        }

    }
}
