/*
 * Dispatches SCMainFragmentActivity messages: 0 hides the busy tip, 1 resets the tap count, and
 * 2468 handles a device notification.
 */
package com.lorrinia.sport.activity;

import android.os.Handler;
import android.os.Message;

class SCMainFragmentHandler extends Handler {
    final SCMainFragmentActivity activity;

    SCMainFragmentHandler(SCMainFragmentActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                activity.hideBusyTip();
                break;
            case 1:
                activity.tapCount = 0;
            default:
                break;
            case 2468:
                // Code 2468 arrives from SCMainFragmentUNToolCallback, which forwards only that
                // callback type through this handler.
                activity.handleDeviceNotification();
        }

    }
}
