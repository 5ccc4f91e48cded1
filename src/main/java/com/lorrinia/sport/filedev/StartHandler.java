/*
 * Handler whose only action is to reset the listener's file lists on message 0. Any other code is
 * ignored, and it runs on the looper of the thread that created it.
 */
package com.lorrinia.sport.filedev;

import android.os.Handler;
import android.os.Message;

class StartHandler extends Handler {
    final FileDevListener fragment;

    StartHandler(FileDevListener filedevlistener) {
        super();
        fragment = filedevlistener;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                fragment.resetFileLists();
                break;
            default:
                break;
        }
    }
}
