/*
 * Dialog cancel listener that inverts the selected state of the listener's toggleView each time
 * the dialog is cancelled, such as by back or an outside touch.
 */
package com.lorrinia.sport.filedev;

import android.content.DialogInterface;

class ToggleCancelListener
        implements android.content.DialogInterface.OnCancelListener {
    final FileDevListener fragment;

    ToggleCancelListener(FileDevListener filedevlistener) {
        fragment = filedevlistener;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        fragment.toggleView.setSelected(!fragment.toggleView.isSelected());
    }
}
