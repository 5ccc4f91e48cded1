/*
 * Runs photo-viewer UI work on the main thread by message code: 0 refreshes the UI for the page
 * index in arg1, 1 hides the tips view and 2 shows it.
 */
package com.lorrinia.sport.activity;

import android.os.Handler;
import android.os.Message;

class PhotosHandler extends Handler {

    final SCShowPhotosActivity activity;

    PhotosHandler(SCShowPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.refreshUI(msg.arg1);
                break;
            case 1:
                activity.dismissTipsView();
                break;
            case 2:
                activity.showTipsView();
                break;
        }
    }
}
