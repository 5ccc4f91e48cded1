/*
 * Forwards a value picked in PortraitSetDialog to SettingFragment's handler as message 4, with the
 * value in arg1 and the command tag in arg2, so it is applied on the handler's thread.
 */
package com.lorrinia.sport.filedev;

import android.os.Message;

import com.lorrinia.sport.widget.PortraitSetDialog;

class DeviceValueListener implements PortraitSetDialog.ValueChangeListener {
    final SettingFragment owner;
    DeviceValueListener(SettingFragment f) {
        owner=f;
    }
    @Override
    public void onValuesChanged(int value, int cmdTag) {
        Message msg = owner.handler.obtainMessage();
        msg.what = 4;
        msg.arg1 = value;
        msg.arg2 = cmdTag;
        owner.handler.sendMessage(msg);
    }
}
