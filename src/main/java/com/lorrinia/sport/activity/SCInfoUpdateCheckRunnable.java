/*
 * Fetches version info over HTTP, from either the APK or the firmware update URL depending on
 * isApk, and hands the response text to SCInfoActivity.
 */
package com.lorrinia.sport.activity;

import com.meltelin.un.tool.util.HttpUtil;
import com.meltelin.un.tool.util.UNLog;

class SCInfoUpdateCheckRunnable implements Runnable {
    final SCInfoActivity activity;

    final boolean isApk;

    SCInfoUpdateCheckRunnable(SCInfoActivity activity, boolean isApk) {
        this.activity = activity;
        this.isApk = isApk;
    }

    @Override
    public void run() {
        try {
            String versionService = "";
            if(this.isApk) {
                versionService = HttpUtil.getRequest(SCInfoActivity.APK_UPDATE_URL);
            } else {
                versionService = HttpUtil.getRequest(SCInfoActivity.FIRMWARE_UPDATE_URL);
            }

            UNLog.debug_print(0, "SCInfoActivity", "handleCheckingUpdate() result = " + versionService);
            // This call is inside the try, so an exception thrown while handling the response also
            // ends in message 2.
            activity.handleUpdateInfo(versionService);
        } catch (Exception e) {
            e.printStackTrace();
            UNLog.debug_print(3, "SCInfoActivity", "handleCheckingUpdate() error!");
            // Message 2 makes SCInfoHandler dismiss the checking dialog and show an error toast.
            activity.handler.sendEmptyMessage(2);
        }

    }
}
