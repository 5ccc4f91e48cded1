/*
 * Handler that forwards message code 1000 to SecondaryFragment.onHandlerMessage and ignores other
 * codes.
 */
package com.lorrinia.sport.filedev;

import android.os.Handler;
import android.os.Message;

class SecondaryHandler extends Handler {

    final SecondaryFragment owner;

    SecondaryHandler(SecondaryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                owner.onHandlerMessage();
                break;
            default:
                break;
        }
    }
}
