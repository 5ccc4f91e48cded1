/*
 * Turns a toggle switch in the settings list into a device command. The id has the form
 * group:child; the pair picks a command code and the CCGlobal.device setter updated locally, then
 * sendSettingCmd sends the code with status 1 for on or 0 for off.
 */
package com.lorrinia.sport.filedev;

import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

class ToggleChangeListener implements SettingFragment.ToggleListener {
    final SettingFragment owner;
    ToggleChangeListener(SettingFragment f){
        owner=f;
    }
    @Override
    public void onToggle(String id, boolean on) {
        UNLog.debug_print(0,"SCSettingFragment","toggleButtonClickRtn(" +id +","+on+")");
        // Offline mode ignores every toggle before the id is parsed.
        if(CCGlobal.isOffLineMode) return;
        String[] ids = id.split(":");
        int cmd = -1;
        if(ids.length < 2) {
            UNLog.debug_print(3,"SCSettingFragment","toggleButtonClickRtn() tags return error!");
            return ;
        }
        // A non-numeric part makes parseInt throw NumberFormatException; parts after the second
        // are ignored.
        int group_id = Integer.parseInt(ids[0]);
        int child_id= Integer.parseInt(ids[1]);
        int status = on?1:0;
        if(group_id == 0 && child_id == 4) { //静音开关
            cmd = 40973;
            CCGlobal.device.setRecordOption(status);
        } else if(group_id == 2 && child_id == 2){ //摄像浮水印
            cmd = 41046;
            CCGlobal.device.setContrast(status);
        } else if(group_id == 2 && child_id == 4) {//摄像画质优先
            cmd = 41042;
            CCGlobal.device.setBrightness(status);
        } else if (group_id == 2 && child_id == 6) {
            owner.handleOfflineSwitch();
        } else if(group_id == 2 && child_id == 9){//Retinex
            cmd = 40989;
            CCGlobal.device.setCameraOption(status);
        }
        // Example: id "0:4" turned on sets the record option to 1 and sends 40973 with 1; "2:6"
        // only runs handleOfflineSwitch, and an unmatched pair such as "1:0" leaves cmd at -1 and
        // sends nothing.
        if(cmd != -1) {
            owner.sendSettingCmd(cmd,status);
        }
    }
}
