/*
 * Click handler that dismisses the fragment's Wi-Fi change dialog when it exists and is showing,
 * and otherwise does nothing.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

class DismissDialogClickListener
        implements android.view.View.OnClickListener {
    final FileDevFragment fragment;

    DismissDialogClickListener(FileDevFragment filedevfragment) {
        fragment = filedevfragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.wifiChangeDialog != null && fragment.wifiChangeDialog.isShowing())
            fragment.wifiChangeDialog.dismiss();
    }
}
