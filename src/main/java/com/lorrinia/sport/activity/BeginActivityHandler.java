/*
 * Handles messages for SCBeginActivity: message 0 moves on to the next activity, and every other
 * code is ignored.
 */
package com.lorrinia.sport.activity;

import android.os.Handler;
import android.os.Message;

class BeginActivityHandler extends Handler {
    final SCBeginActivity activity;

    BeginActivityHandler(SCBeginActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                activity.goToNextActivity();
            default:
        }
    }
}
