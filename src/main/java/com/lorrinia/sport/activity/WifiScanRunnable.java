/*
 * Repeats a Wi-Fi scan about once a second until scanning is marked done or a connection succeeds.
 */
package com.lorrinia.sport.activity;

import com.meltelin.un.tool.util.UNLog;

class WifiScanRunnable implements Runnable {
    final SCWiFiSelectActivity activity;

    WifiScanRunnable(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    public void run() {
        UNLog.debug_print(0, "SCWiFiSelectActivity", "isConnectSuccess ==" + activity.isConnected);
        if (!activity.isScanDone && !activity.isConnected) {
            UNLog.debug_print(0, "SCWiFiSelectActivity", "scanWifiRunnable");
            activity.scanWifiOption();
            activity.refreshCount = activity.refreshCount + 1;
            // This reschedules activity.scanRunnable, so the loop continues only while that field
            // refers to this runnable; refreshCount counts the scans done.
            activity.handler.postDelayed(activity.scanRunnable, 1000L);
        }

    }
}
