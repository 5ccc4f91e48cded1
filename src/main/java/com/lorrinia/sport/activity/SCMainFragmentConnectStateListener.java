package com.lorrinia.sport.activity;

import com.lorrinia.sport.util.ConnectionMonitor;
import com.meltelin.un.tool.util.CCGlobal;

class SCMainFragmentConnectStateListener implements ConnectionMonitor.ConnectStateListener {
    final SCMainFragmentActivity activity;

    SCMainFragmentConnectStateListener(SCMainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDisconnected() {
        CCGlobal.sendConnectState(0);
    }

    @Override
    public void onConnected() {

    }
}
