package com.lorrinia.sport.filedev;

import android.os.Handler;
import android.os.Message;

import com.lorrinia.sport.activity.SCWiFiSelectActivity;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;

/**
 * Routes each message code to SettingFragment work; codes with no case are ignored.
 */
class SettingHandler extends Handler {
    final SettingFragment owner;
    SettingHandler(SettingFragment f) {
        owner=f;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                owner.handleReturnMsg((IOCtrlReturnMsg)msg.obj);
                break;
            case 1:
                UNTool.getInstance().sendIOCtrlMsg((IOCtrlMessage)msg.obj);
                break;
            // The loading dialog closes, and the camera counts as not ready, before refresh leaves.
            case 2:
                owner.onWifiClosed();
                owner.refresh();
                break;
            case 3:
                owner.showWifiErrorDialog();
                break;
            case 4:
                owner.applyValue(msg.arg1, msg.arg2);
                break;
            case 5:
                owner.resetView();
                break;
            case 6:
                owner.clearConnection();
                owner.refresh();
                break;
            // Closes every dialog and drops the connection first. Then it removes the network held
            // in SCWiFiSelectActivity.connectedNetworkId and turns Wi-Fi off before restartWifi.
            case 7:
                owner.dismissAllDialogs();
                owner.clearConnection();
                owner.wifiManager.removeNetwork(SCWiFiSelectActivity.connectedNetworkId);
                owner.wifiManager.setWifiEnabled(false);
                owner.restartWifi();
                break;
            case 8:
                owner.onResetDevice();
                break;
            // Sends a disconnect for the value read from CCGlobal.device.getSid().
            case 123:
                UNTool.getInstance().sendDisConnectDevice(CCGlobal.device.getSid());
                break;
            default:
                break;
        }
    }
}
