/*
 * Connection-state callback for the local MP4 player screen: a lost link is reported as state 0
 * through CCGlobal.sendConnectState, and restoration is ignored.
 */
package com.lorrinia.sport.activity;

import com.lorrinia.sport.device.ConnectionManager;
import com.meltelin.un.tool.util.CCGlobal;

class Mp4ConnectListener implements ConnectionManager.ConnectStateListener {

    final SCPlayMp4Activity activity;

    Mp4ConnectListener(SCPlayMp4Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectLost() {
        CCGlobal.sendConnectState(0);
    }

    @Override
    public void onConnectRestored() {
    }
}
