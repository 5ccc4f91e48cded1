/*
 * Main-thread handler for the WiFi password screen: message 0 sends the control message carried in
 * obj, and message 1 completes the password change.
 */
package com.lorrinia.sport.activity;

import android.os.Handler;
import android.os.Message;

import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;

class WifiPwdSetHandler extends Handler {

    final SCWiFiPwdSetActivity activity;

    WifiPwdSetHandler(SCWiFiPwdSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // 发送命令
                UNTool.getInstance().sendIOCtrlMsg((IOCtrlMessage) msg.obj);
                break;
            case 1:
                activity.dismissLoadingDialog();
                // The screen returns RESULT_CODE_WIFI_SET_OK. Then the stored device entry is
                // deleted by uid, the saved network removed and WiFi switched off; calling finish
                // does not stop the lines after it from running.
                activity.setResult(SCSettingActivity.RESULT_CODE_WIFI_SET_OK);
                activity.finish();
                CCGlobal.deleteDevInfoInFileByUID(CCGlobal.device.getUid());
                activity.wifiManager.removeNetwork(SCWiFiSelectActivity.connectedNetworkId);
                activity.wifiManager.setWifiEnabled(false);
                break;
        }
    }
}
