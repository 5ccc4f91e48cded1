/*
 * Broadcast receiver that, for any intent it gets, posts code 0 to the fragment's UI handler two
 * seconds later, which makes FileHandler reload the file list.
 */
package com.lorrinia.sport.filedev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver {
    final FileDevFragment fragment;

    RefreshReceiver(FileDevFragment filedevfragment) {
        super();
        fragment = filedevfragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.uiHandler.sendEmptyMessageDelayed(0, 2000L);
    }
}
