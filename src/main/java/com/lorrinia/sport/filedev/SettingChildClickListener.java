/*
 * Handles taps on child rows of the settings ExpandableListView. A tap first passes two gates,
 * offline mode and device readiness, each of which lets through only group 3 child 3; then the
 * row's group and child position choose an action. Most rows open SettingFragment's shared option
 * dialog with a title, option labels from a string array, a command code and the current value
 * from CCGlobal.device, while others open the Wi-Fi password screen, confirmation dialogs or the
 * full-exit dialog.
 */
package com.lorrinia.sport.filedev;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.activity.SCSettingActivity;
import com.lorrinia.sport.activity.SCWiFiPwdSetActivity;
import com.lorrinia.sport.widget.ConfirmDialog;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

class SettingChildClickListener implements ExpandableListView.OnChildClickListener {
    final SettingFragment owner;
    SettingChildClickListener(SettingFragment f) {
        owner=f;
    }
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The debug line logs both positions, the quickest way to map a visible row to the branch
        // below.
        UNLog.debug_print(0,"SCSettingFragment","group id = " +groupPosition + " child id = " + childPosition);
        // Example: in offline mode a tap on group 0 child 0 shows the device_offline toast and
        // returns false with no dialog, while a tap on group 3 child 3 goes on.
        if(CCGlobal.isOffLineMode) {
            if((groupPosition!=3)||(childPosition!=3)) {//as local mode allow user to exit the whole application
                Toaster.show(owner.getActivity(),owner.getResources().getString(R.string.device_offline),false);
                return false;
            }
        }
        // ShowVideoHandler sets CCGlobal.isInitDevice true on message 100; until then every other
        // row only shows device_is_preparing and returns false.
        if((!CCGlobal.isInitDevice)&&((groupPosition!=3)||(childPosition!=3))){
            Toaster.show(owner.getActivity(),owner.getResources().getString(R.string.device_is_preparing),false);
            return false;
        }
        // The option dialog is created once, on first use, and reused by every option row; it is
        // built even for rows such as the Wi-Fi password or reset that never use it.
        if(owner.optionDialog==null){
            owner.createOptionDialog();
        }
        // Each option row follows the same order. It calls show() before setOptions(), then passes the
        // title, the option labels, the command code for that setting and the current index read
        // from CCGlobal.device.
        if(groupPosition == 0 && childPosition == 0) {//录像分辨率
            owner.optionDialog.show();
            // select is the index the dialog marks as current, so it must line up with the
            // positions in the record_quality array; 40961 is the command the dialog carries for
            // this setting.
            int select = CCGlobal.device.getRecordQuality();
            String[] options = owner.getResources().getStringArray(R.array.record_quality);
            owner.optionDialog.setOptions(owner.getResources().getString(R.string.setting_group_0_0),
                    options,40961,select);
        }else if(groupPosition == 0 && childPosition == 1){//录像时长
            owner.optionDialog.show();
            int select = CCGlobal.device.getRecordDuration();
            // record_durations and getRecordDuration follow the same pairing: the array order must
            // match the device's index.
            String[] options = owner.getResources().getStringArray(R.array.record_durations);
            owner.optionDialog.setOptions(owner.getResources().getString(R.string.setting_group_0_1),
                    options,40963,select);
        }else if(groupPosition == 0 && childPosition == 2){//录像延时
            owner.optionDialog.show();
            int select =CCGlobal.device.getRecordDelayTime();
            String[] options = owner.getResources().getStringArray(R.array.record_delay_times);
            owner.optionDialog.setOptions(owner.getResources().getString(R.string.setting_group_0_2),
                    options,41028,select);
        }else if(groupPosition == 0 && childPosition == 3){//慢动录像分辨率
            owner.optionDialog.show();
            int select =CCGlobal.device.getSlowRecordVideoSize();
            String[] options = owner.getResources().getStringArray(R.array.slow_record_video_sizes);
            owner.optionDialog.setOptions(owner.getResources().getString(R.string.setting_group_0_3),
                    options,41034,select);
        }else if(groupPosition == 1 && childPosition == 0){//照相分辨率
            owner.optionDialog.show();
            int select =CCGlobal.device.getPhotoResolution();
            String[] options = owner.getResources().getStringArray(R.array.photo_resolutions);
            owner.optionDialog.setOptions(owner.getResources().getString(R.string.setting_group_1_0),
                    options,40965,select);
        }else if(groupPosition == 1 && childPosition == 1){//定时拍摄
            owner.optionDialog.show();
            int select =CCGlobal.device.getCaptureTiming();
            String[] options = owner.getResources().getStringArray(R.array.capture_timings);
            owner.optionDialog.setOptions(owner.getResources().getString(R.string.setting_group_1_1),
                    options,41036,select);
        }else if(groupPosition == 1 && childPosition == 2){//拍照自拍
            owner.optionDialog.show();
            int select =CCGlobal.device.getCaptureAuto();
            String[] options = owner.getResources().getStringArray(R.array.capture_autos);
            owner.optionDialog.setOptions(owner.getResources().getString(R.string.setting_group_1_2),
                    options,41038,select);
        }else if(groupPosition == 1 && childPosition == 3){//轨迹拍摄
            owner.optionDialog.show();
            int select =CCGlobal.device.getCaptureTrajectory();
            String[] options = owner.getResources().getStringArray(R.array.capture_trajectorys);
            owner.optionDialog.setOptions(owner.getResources().getString(R.string.setting_group_1_3),
                    options,41048,select);
        }else if(groupPosition == 2 && childPosition == 0){//摄像曝光
            owner.optionDialog.show();
            int select =CCGlobal.device.getExposure();
            String[] options = owner.getResources().getStringArray(R.array.exposures);
            owner.optionDialog.setOptions(owner.getResources().getString(R.string.setting_group_2_0),
                    options,40969,select);
        }else if(groupPosition == 2 && childPosition == 1) {//白平衡
            owner.optionDialog.show();
            int select =CCGlobal.device.getWhiteBalance();
            String[] options = owner.getResources().getStringArray(R.array.white_balances);
            owner.optionDialog.setOptions(owner.getResources().getString(R.string.setting_group_2_1),
                    options,40967,select);
        }else if(groupPosition == 2 && childPosition == 3){//灯光频率
            owner.optionDialog.show();
            int select =CCGlobal.device.getLightSource();
            String[] options = owner.getResources().getStringArray(R.array.lights);
            owner.optionDialog.setOptions(owner.getResources().getString(R.string.setting_group_2_3),
                    options,41040,select);
        }else if(groupPosition == 2 && childPosition == 5) {//Wi-Fi密码
            // The request code marks this screen's result for the fragment's onActivityResult.
            Intent intent=new Intent(owner.getActivity(),SCWiFiPwdSetActivity.class);
            owner.startActivityForResult(intent,SCSettingActivity.REQUEST_CODE_WIFI_SET);
        }else if(groupPosition == 2 && childPosition == 6){//恢复成出厂设置
            // Reset, format and exit only open SettingFragment's own confirmation dialogs; the
            // action itself happens there.
            owner.showResetDialog();
        }else if(groupPosition == 2 && childPosition == 9){//水印
            // Watermark opens the options with command -1 and current index 0 rather than a device
            // value.
            owner.optionDialog.show();
            String[] options = owner.getResources().getStringArray(R.array.water_marks);
            owner.optionDialog.setOptions(owner.getResources().getString(R.string.setting_group_2_9),
                    options,-1,0);
        }else if(groupPosition == 3 && childPosition == 0){//格式化
            owner.showFormatDialog();
        }else if(groupPosition == 3 && childPosition == 1){//退出
            owner.showExitDialog();
        }else if(groupPosition == 3 && childPosition == 3){//完全退出
            // The full-exit dialog is kept on the fragment and created on first use with the
            // confirm_dialog style, so later taps reuse it.
            if (owner.exitConfirmDialog == null) {
                owner.exitConfirmDialog = new ConfirmDialog(owner.activity, R.style.confirm_dialog);
            }
            owner.exitConfirmDialog.show();
            // Its text depends on the mode: offline shows sure_total_exit_app, otherwise
            // sure_total_exit_app_then_recive_nothing.
            if (CCGlobal.isOffLineMode){
                owner.exitConfirmDialog.setContent(owner.getResources().getString(R.string.sure_total_exit_app));
            }else{
                owner.exitConfirmDialog.setContent(owner.getResources().getString(R.string.sure_total_exit_app_then_recive_nothing));
            }
            // A new SettingExitListener is set on every show, holding this listener so it can
            // reach SettingFragment.refresh through owner.
            owner.exitConfirmDialog.setConfirmClickListener(new SettingExitListener(this));//refresh after confirming
        }
        // Every path returns false, gated ones included, so the tap is not reported as consumed;
        // rows with no branch, such as group 2 child 2 or 4, do nothing here.
        return false;
    }
}
