/*
 * Passes device control callbacks to SCInfoActivity's handler, but only type 12321 is forwarded,
 * as message 5 with the return message attached as obj.
 */
package com.lorrinia.sport.activity;

import android.os.Message;

import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.UNLog;
import com.meltelin.un.tool.util.UNTool;

class SCInfoUNToolCallback implements UNTool.UNToolCallbackListener {
    final SCInfoActivity activity;

    SCInfoUNToolCallback(SCInfoActivity activity) {
        this.activity = activity;
    }

    public void handleUNToolCallback(IOCtrlReturnMsg returnMsg) {
        UNLog.debug_print(0, "SCInfoActivity", "handleUNToolCallback() type = " + returnMsg.getIOCTRLType());
        Message msg = activity.handler.obtainMessage();
        msg.obj = returnMsg;
        msg.what = -1;
        switch(returnMsg.getIOCTRLType()) {
            case 12321:
                msg.what = 5;
                activity.handler.sendMessage(msg);
                break;
            default:
                // For any other type the message gets the raw type code but is never sent, so
                // those callbacks produce no handler work.
                msg.what = returnMsg.getIOCTRLType();
        }

    }
}
