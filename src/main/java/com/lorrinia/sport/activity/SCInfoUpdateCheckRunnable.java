package com.lorrinia.sport.activity;

import com.meltelin.un.tool.util.HttpUtil;
import com.meltelin.un.tool.util.UNLog;

class SCInfoUpdateCheckRunnable implements Runnable {
    final SCInfoActivity activity;

    final boolean fullUpdate;

    SCInfoUpdateCheckRunnable(SCInfoActivity activity, boolean fullUpdate) {
        this.activity = activity;
        this.fullUpdate = fullUpdate;
    }

    @Override
    public void run() {
        try {
            String versionService = "";
            if(this.fullUpdate) {
                versionService = HttpUtil.getRequest("http://update.example:10086/update/index.php?product=ActionDV&version=");
            } else {
                versionService = HttpUtil.getRequest("http://update.example:10086/update/index.php?product=ActionDVFW&version=");
            }

            UNLog.debug_print(0, "SCInfoActivity", "handleCheckingUpdate() result = " + versionService);
            activity.handleUpdateInfo(versionService);
        } catch (Exception e) {
            e.printStackTrace();
            UNLog.debug_print(3, "SCInfoActivity", "handleCheckingUpdate() error!");
            activity.handler.sendEmptyMessage(2);
        }

    }
}
