package com.lorrinia.sport.activity;

import android.os.Message;

import com.lorrinia.sport.widget.PortraitSetDialog;

class SettingValueChangeListener implements PortraitSetDialog.ValueChangeListener {

    final SCSettingActivity activity;

    SettingValueChangeListener(SCSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValuesChanged(int value, int cmdTag) {
        // Passes the choice to the handler as message 4, with the chosen index in arg1 and the
        // command code in arg2, so applyDialogValue runs there.
        Message msg = activity.handler.obtainMessage();
        msg.what = 4;
        msg.arg1 = value;
        msg.arg2 = cmdTag;
        activity.handler.sendMessage(msg);
    }
}
