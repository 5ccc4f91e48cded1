/*
 * Click handler for the Wi-Fi change dialog. Only while that dialog exists and is showing, it
 * raises the global download-cancel flag, dismisses the dialog and turns the fragment's download
 * mode off.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

import com.meltelin.un.tool.download.UNDLRunnable;

class CancelDownloadClickListener
        implements android.view.View.OnClickListener {
    final FileDevFragment fragment;

    CancelDownloadClickListener(FileDevFragment filedevfragment) {
        fragment = filedevfragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.wifiChangeDialog != null && fragment.wifiChangeDialog.isShowing()) {
            UNDLRunnable.isCancelDownload = true;
            fragment.wifiChangeDialog.dismiss();
            fragment.setDownMode(false);
        }
    }
}
