/*
 * Reports a lost device connection for SCMainFragmentActivity by sending connect state 0 through
 * CCGlobal; a restored connection is ignored.
 */
package com.lorrinia.sport.activity;

import com.lorrinia.sport.device.ConnectionManager;
import com.meltelin.un.tool.util.CCGlobal;

class SCMainFragmentConnectStateListener implements ConnectionManager.ConnectStateListener {
    final SCMainFragmentActivity activity;

    SCMainFragmentConnectStateListener(SCMainFragmentActivity activity) {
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
