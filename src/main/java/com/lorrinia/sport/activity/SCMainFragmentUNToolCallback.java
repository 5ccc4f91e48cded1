/*
 * Receives device control callbacks for SCMainFragmentActivity and routes them by type.
 */
package com.lorrinia.sport.activity;

import android.os.Message;

import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.UNLog;
import com.meltelin.un.tool.util.UNTool;

class SCMainFragmentUNToolCallback implements UNTool.UNToolCallbackListener {
    final SCMainFragmentActivity activity;

    SCMainFragmentUNToolCallback(SCMainFragmentActivity activity) {
        this.activity = activity;
    }

    public void handleUNToolCallback(IOCtrlReturnMsg returnMsg) {
        UNLog.debug_print(0, "SCMainFragmentActivity", "handleUNToolCallback() type = " + returnMsg.getIOCTRLType());
        Message msg = activity.handler.obtainMessage();
        msg.obj = returnMsg;
        msg.what = -1;
        // The -1 set above is always overwritten here, so the check below only skips a callback
        // whose own type is -1.
        msg.what = returnMsg.getIOCTRLType();
        if(msg.what != -1) {
            if(returnMsg.getIOCTRLType() == 2468) {
                // Only type 2468 is queued to the handler, and handler code 2468 calls
                // handleDeviceNotification.
                activity.handler.sendMessage(msg);
            } else {
                // All other types are handled right away on the thread that delivers the callback,
                // not through the handler.
                activity.handleUNToolMessage(returnMsg);
            }

        }
    }
}
