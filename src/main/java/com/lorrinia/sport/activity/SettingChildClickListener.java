/*
 * Routes taps on settings list rows to their actions, with each row identified by its group and
 * child positions. Apart from the version-info row and group 3, child 3, taps are refused with a
 * toast in offline mode or while the device is still initializing. A permitted row opens the
 * shared option dialog preloaded with the device's current value and an option string array. Other
 * rows open another screen, start a time sync, or show a format or factory-reset confirmation.
 * Every path returns false.
 */
package com.lorrinia.sport.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

class SettingChildClickListener implements ExpandableListView.OnChildClickListener {

    final SCSettingActivity activity;

    SettingChildClickListener(SCSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        UNLog.debug_print(0, "SCSettingFragment", "group id = " + groupPosition + " child id = " + childPosition);

        // Group 2, child 7 opens SCInfoActivity for result 1003 (REQUEST_CODE_GET_CONFIG), offline
        // too, since its update checks run only in offline mode.
        if (groupPosition == 2 && childPosition == 7) {// 版本信息
            activity.startActivityForResult(new Intent(activity, SCInfoActivity.class), SCSettingActivity.REQUEST_CODE_GET_CONFIG);
            // Returning before the checks below means this row also opens while the device is
            // initializing.
            return false;
        }
        // Group 3, child 3 closes the screen, so it is exempt from both checks; for example,
        // offline mode with group 0, child 0 shows only the offline toast.
        if (CCGlobal.isOffLineMode && !(groupPosition == 3 && childPosition == 3)) {// 如果是离线模式则提示
            Toaster.show(activity, activity.getResources().getString(R.string.device_offline), false);
        } else if (!CCGlobal.isInitDevice && !(groupPosition == 3 && childPosition == 3)) {// 如果正在初始化则提示
            Toaster.show(activity, activity.getResources().getString(R.string.device_is_preparing), false);
        } else {
            // The dialog branches below dereference portraitSetDialog directly, so this lazy setup
            // must leave it non-null; it also runs for rows that never use the dialog.
            if (activity.portraitSetDialog == null) {
                activity.showPortraitSetDialog();
            }
            // selectID stays -1 unless a branch reads the device's current value, and all_values
            // stays null for rows without an option list.
            int selectID = -1;
            String all_values[] = null;
            if (groupPosition == 0 && childPosition == 0) { // 视频质量
                // Each option row follows the same order: show the dialog, read the current value
                // from CCGlobal.device, load the matching string array, then pass title, options,
                // a numeric code and that value to setOptions.
                activity.portraitSetDialog.show();
                selectID = CCGlobal.device.getRecordQuality();
                all_values = activity.getResources().getStringArray(R.array.record_quality);
                // For example, group 0, child 0 feeds the record_quality array and
                // getRecordQuality into the dialog.
                activity.portraitSetDialog.setOptions(activity.getResources().getString(R.string.setting_group_0_0), all_values, 40961, selectID);
            } else if (groupPosition == 0 && childPosition == 1) { // 录像时长
                activity.portraitSetDialog.show();
                selectID = CCGlobal.device.getRecordDuration();
                all_values = activity.getResources().getStringArray(R.array.record_durations);
                activity.portraitSetDialog.setOptions(activity.getResources().getString(R.string.setting_group_0_1), all_values, 40963, selectID);
            } else if (groupPosition == 0 && childPosition == 2) { // 延时拍摄
                activity.portraitSetDialog.show();
                selectID = CCGlobal.device.getRecordDelayTime();
                all_values = activity.getResources().getStringArray(R.array.record_delay_times);
                activity.portraitSetDialog.setOptions(activity.getResources().getString(R.string.setting_group_0_2), all_values, 41028, selectID);
            } else if (groupPosition == 0 && childPosition == 3) { // 慢动作设置
                activity.portraitSetDialog.show();
                selectID = CCGlobal.device.getSlowRecordVideoSize();
                all_values = activity.getResources().getStringArray(R.array.slow_record_video_sizes);
                activity.portraitSetDialog.setOptions(activity.getResources().getString(R.string.setting_group_0_3), all_values, 41034, selectID);
            } else if (groupPosition == 1 && childPosition == 0) { // 照片设置
                activity.portraitSetDialog.show();
                selectID = CCGlobal.device.getPhotoResolution();
                all_values = activity.getResources().getStringArray(R.array.photo_resolutions);
                activity.portraitSetDialog.setOptions(activity.getResources().getString(R.string.setting_group_1_0), all_values, 40965, selectID);
            } else if (groupPosition == 1 && childPosition == 1) { // 定时抓拍
                activity.portraitSetDialog.show();
                selectID = CCGlobal.device.getCaptureTiming();
                all_values = activity.getResources().getStringArray(R.array.capture_timings);
                activity.portraitSetDialog.setOptions(activity.getResources().getString(R.string.setting_group_1_1), all_values, 41036, selectID);
            } else if (groupPosition == 1 && childPosition == 2) { // 连拍设置
                activity.portraitSetDialog.show();
                selectID = CCGlobal.device.getCaptureAuto();
                all_values = activity.getResources().getStringArray(R.array.capture_autos);
                activity.portraitSetDialog.setOptions(activity.getResources().getString(R.string.setting_group_1_2), all_values, 41038, selectID);
            } else if (groupPosition == 1 && childPosition == 3) { // 轨迹设置
                activity.portraitSetDialog.show();
                selectID = CCGlobal.device.getCaptureTrajectory();
                all_values = activity.getResources().getStringArray(R.array.capture_trajectorys);
                activity.portraitSetDialog.setOptions(activity.getResources().getString(R.string.setting_group_1_3), all_values, 41048, selectID);
            } else if (groupPosition == 2 && childPosition == 0) {// 曝光设置
                activity.portraitSetDialog.show();
                selectID = CCGlobal.device.getExposure();
                all_values = activity.getResources().getStringArray(R.array.exposures);
                activity.portraitSetDialog.setOptions(activity.getResources().getString(R.string.setting_group_2_0), all_values, 40969, selectID);
            } else if (groupPosition == 2 && childPosition == 1) {// 白平衡设置
                activity.portraitSetDialog.show();
                selectID = CCGlobal.device.getWhiteBalance();
                all_values = activity.getResources().getStringArray(R.array.white_balances);
                activity.portraitSetDialog.setOptions(activity.getResources().getString(R.string.setting_group_2_1), all_values, 40967, selectID);
            } else if (groupPosition == 2 && childPosition == 3) {
                activity.portraitSetDialog.show();
                selectID = CCGlobal.device.getLightSource();
                all_values = activity.getResources().getStringArray(R.array.lights);
                activity.portraitSetDialog.setOptions(activity.getResources().getString(R.string.setting_group_2_3), all_values, 41040, selectID);
            } else if (groupPosition == 2 && childPosition == 5) { // WiFi 选择密码修改功能
                // WiFi password change opens a separate screen for result REQUEST_CODE_WIFI_SET
                // instead of the dialog.
                Intent intent = new Intent(activity, SCWiFiPwdSetActivity.class);
                activity.startActivityForResult(intent, SCSettingActivity.REQUEST_CODE_WIFI_SET);
            } else if (groupPosition == 2 && childPosition == 6) {// 时间同步
                // Time sync runs directly, with no dialog.
                activity.syncTimeToDevice();
            } else if (groupPosition == 2 && childPosition == 9) { // 视频水印
                // The watermark row passes -1 as the code and 0 as the selection, and reads no
                // value from the device.
                activity.portraitSetDialog.show();
                all_values = activity.getResources().getStringArray(R.array.water_marks);
                activity.portraitSetDialog.setOptions(activity.getResources().getString(R.string.setting_group_2_9), all_values, -1, 0);
            } else if (groupPosition == 3 && childPosition == 0) {// 卡格式化设置
                // Format only opens a confirmation here; FormatCardConfirmListener sends the
                // command once the user confirms.
                activity.showConfirmFormatCardDialog();
            } else if (groupPosition == 3 && childPosition == 1) {// 恢复出厂设置
                activity.showConfirmResetDevDialog();
            } else if (groupPosition == 3 && childPosition == 3) {// tab关闭
                // Closing the screen is the one action in this branch still allowed offline or
                // during initialization.
                activity.finish();
            }
        }
        // Returning false reports the click as not handled. Rows with no branch, such as group 2,
        // child 2, do nothing beyond the lazy dialog setup.
        return false;
    }

}
