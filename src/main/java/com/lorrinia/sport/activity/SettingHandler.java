/*
 * Main-thread dispatcher for the settings screen, keyed by message code. It refreshes the UI from
 * device replies, sends control messages and the disconnect request, and applies dialog choices.
 * It also closes the WiFi, factory-reset and format loading dialogs, finishing the screen where
 * the flow ends.
 */
package com.lorrinia.sport.activity;

import android.os.Handler;
import android.os.Message;

import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;

class SettingHandler extends Handler {

    final SCSettingActivity activity;

    SettingHandler(SCSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // 刷新界面
                activity.handleRefreshUI((IOCtrlReturnMsg) msg.obj);
                break;
            case 1: // 发送控制命令
                UNTool.getInstance().sendIOCtrlMsg((IOCtrlMessage) msg.obj);
                break;
            case 3:
                activity.refreshValues();
                break;
            case 5:
                activity.handleFormatOption();
                break;
            case 4:
                // arg1 and arg2 are passed through unchanged from SettingValueChangeListener.
                SCSettingActivity.dispatchDialogValue(activity, msg.arg1, msg.arg2);
                break;
            case 2:
                activity.dismissLoadingCloseWiFiDialog();
                activity.finishWithResult();
                break;
            case 123:
                // Message 123 sends a disconnect for the current device's sid.
                UNTool.getInstance().sendDisConnectDevice(CCGlobal.device.getSid());
                break;
            case 6:
                activity.dismissLoadingFactoryDialog();
                activity.finishWithResult();
                break;
            case 7:
                // Factory-reset completion: the device info is deleted, the saved WiFi network
                // removed and WiFi turned off, all before the reset-success dialog is shown.
                activity.deleteDeviceInfo();
                activity.dismissLoadingFactoryDialog();
                activity.wifiManager.removeNetwork(SCWiFiSelectActivity.connectedNetworkId);
                activity.wifiManager.setWifiEnabled(false);
                activity.showResetSuccessDialog();
                break;
            case 8:
                activity.dismissLoadingFormatDialog();
                break;
        }
    }
}
