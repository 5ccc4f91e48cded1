/*
 * Handles toggle switches on the settings screen. The tag names the row as "group:child", and the
 * checked state becomes 1 or 0. That value is stored on CCGlobal.device and sent as a control
 * command. In offline mode toggles are ignored.
 */
package com.lorrinia.sport.activity;

import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

class SettingToggleListener implements SCSettingActivity.DialogCallback {

    final SCSettingActivity activity;

    SettingToggleListener(SCSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tags, boolean isChecked) {
        UNLog.debug_print(0, "SCSettingFragment", "toggleButtonClickRtn(" + tags + "," + isChecked + ")");
        if (!CCGlobal.isOffLineMode) {
            String[] parts = tags.split(":");
            // A tag such as "2:4" yields group 2, child 4; a tag without a colon is logged and
            // ignored.
            if (parts.length < 2) {
                UNLog.debug_print(3, "SCSettingFragment", "toggleButtonClickRtn() tags return error!");
                return;
            }

            int groupPosition = Integer.parseInt(parts[0]);
            int childPosition = Integer.parseInt(parts[1]);
            int selectID = isChecked ? 1 : 0;
            int msgID = -1;
            if (groupPosition == 0 && childPosition == 4) {
                msgID = 40973;
                CCGlobal.device.setRecordOption(selectID);
            } else if (groupPosition == 2 && childPosition == 2) {
                msgID = 41046;
                CCGlobal.device.setContrast(selectID);
            } else if (groupPosition == 2 && childPosition == 4) {
                msgID = 41042;
                CCGlobal.device.setBrightness(selectID);
                // WiFi开关
            } else if (groupPosition == 2 && childPosition == 6) {
                // The WiFi row only asks for confirmation; msgID stays -1, so no command is sent
                // here.
                activity.showConfirmCloseWiFiDialog();
            } else if (groupPosition == 2 && childPosition == 9) {
                msgID = 40989;
                CCGlobal.device.setCameraOption(selectID);
            }
            // Rows with no match also leave msgID at -1 and send nothing.
            if (msgID != -1) {
                activity.sendIOCtrlCmd(msgID, selectID);
            }
        }
    }
}
