/*
 * Handler that forwards message code 1000 to PrimaryFragment.onHandlerMessage.
 */
package com.lorrinia.sport.filedev;

import android.os.Handler;
import android.os.Message;

 class PrimaryHandler extends Handler {
    final PrimaryFragment owner;

     PrimaryHandler(PrimaryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {

            switch(msg.what) {
                case 1000:
                    owner.onHandlerMessage();
                    break;
                // Every other message code is dropped without effect.
                default:
                    break;
            }
        }
}
