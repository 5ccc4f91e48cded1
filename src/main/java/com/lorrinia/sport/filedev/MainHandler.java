/*
 * Handler that turns message codes into calls on a LocalFileFragment, so other code can request a
 * list refresh and deletion steps by sending messages.
 */
package com.lorrinia.sport.filedev;

import android.os.Handler;
import android.os.Message;

 class MainHandler extends Handler {
    final LocalFileFragment owner;

    MainHandler(LocalFileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 0 refreshes the list, 1 deletes the selected files and 2 reports that deletion has
        // finished. Other codes are ignored. The calls run on the handler's looper thread.
        switch (msg.what) {
            case 0:
                owner.refreshListView();
                break;
            case 1:
                owner.deleteSelectedFiles();
                break;
            case 2:
                owner.onDeleteFinished();
                break;

            default:
                break;
        }    }
}
