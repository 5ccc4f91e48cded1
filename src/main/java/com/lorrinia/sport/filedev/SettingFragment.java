/*
 * Builds the settings list from resource arrays, fills its value labels from CCGlobal.device, and
 * runs the confirm dialogs and camera commands behind its rows. Row clicks go to
 * SettingChildClickListener and toggles go to ToggleChangeListener, and these call into the show
 * and handle methods here, which send commands through sendSettingCmd. Replies come back through
 * handler to handleReturnMsg, which toasts the result or stores values, and ends in refreshValues,
 * which rewrites childValues and notifies the adapter. Delayed handler messages carry the Wi-Fi
 * close and factory reset steps, and dismissAllDialogs closes every dialog when the view goes or
 * the screen is left.
 */
package com.lorrinia.sport.filedev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.lorrinia.sport.R;
import com.lorrinia.sport.activity.SCSettingActivity;
import com.lorrinia.sport.adapter.SettingExpandableListAdapter;
import com.lorrinia.sport.device.MediaUtils;
import com.lorrinia.sport.widget.ConfirmDialog;
import com.lorrinia.sport.widget.LoadingDialog;
import com.lorrinia.sport.widget.MidTipsDialog;
import com.lorrinia.sport.widget.PortraitSetDialog;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNLog;

/**
 * 设置页（控制界面第2页）：SCSettingActivity的设置列表，2:6、3:1、3:3按本页的行为标注，行为按filedev中各监听器。
 * Camera replies arrive as handler message 0 with the reply in obj.
 */
public class SettingFragment extends Fragment {
    private static final String TAG = "SCSettingFragment";

    /** 开关行的回调：适配器以DialogCallback.onResult调用，转给onToggle。 */
    public interface ToggleListener extends SCSettingActivity.DialogCallback {
        void onToggle(String id, boolean on);

        @Override
        default void onResult(String value, boolean isrepeat) {
            // The flag passed as isrepeat becomes the toggle state on, and value becomes the row
            // id.
            onToggle(value, isrepeat);
        }
    }

    /**
     * Carries camera replies and the delayed steps posted by handleReload, handleReset,
     * handleReturnMsg and onResume; the methods below name the message they handle.
     */
    public Handler handler = new SettingHandler(this);
    /**
     * Set in onAttach; it is the context for every dialog and toast, and refresh finishes it.
     */
    Activity activity;
    WifiManager wifiManager;
    SettingExpandableListAdapter adapter;
    PortraitSetDialog optionDialog;
    ConfirmDialog exitConfirmDialog;// normal and full exit
    MidTipsDialog reloadDialog;// close the camera's Wi-Fi?
    ConfirmDialog retryDialog;// phone Wi-Fi is off (after a reset or found off): turn it on
    ConfirmDialog enableDialog;// camera Wi-Fi password changed
    MidTipsDialog confirmDialog;// format the TF card?
    MidTipsDialog resetDialog;// factory reset?
    /**
     * Created by showLoading and reused; it is shown non-cancelable, so only dismissLoading or
     * dismissAllDialogs closes it.
     */
    private LoadingDialog loadingDialog;

    private Resources resources;
    private String[] groupNames;
    private TypedArray groupIcons;
    /**
     * childTitles, childTags and childValues are indexed [group][row] in the same order as
     * groupNames; refreshValues writes into childValues.
     */
    private String[][] childTitles;
    private int[][] childTags;
    private String[][] childValues;
    /**
     * Kept so that showExitDialog can hand it to SettingExitListener.
     */
    private SettingChildClickListener childClickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // Read by onResume to check that the phone's Wi-Fi is on.
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UNLog.debug_print(0, TAG, "onCreateView");
        View root = inflater.inflate(R.layout.activity_scseting, container, false);
        resources = getResources();
        // initData must fill the arrays before the adapter is built from them.
        initData();
        ExpandableListView listView = (ExpandableListView) root.findViewById(R.id.setting_listview);
        adapter = new SettingExpandableListAdapter(activity, groupNames, groupIcons, childTitles, childTags, childValues);
        adapter.setListener(new ToggleChangeListener(this));
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        childClickListener = new SettingChildClickListener(this);
        listView.setOnChildClickListener(childClickListener);
        // Every group is expanded, so all rows are visible at once.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        listView.setOverScrollMode(ExpandableListView.OVER_SCROLL_NEVER);
        // adapter is set by now, so this call fills the labels instead of returning early.
        refreshValues();
        return root;
    }

    @Override
    public void onResume() {
        UNLog.debug_print(0, TAG, "onResume");
        super.onResume();
        // Labels are reread on every resume, and the phone's Wi-Fi check repeats with them.
        refreshValues();
        if (!CCGlobal.isOffLineMode && !wifiManager.isWifiEnabled()) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onDestroyView() {
        dismissAllDialogs();
        super.onDestroyView();
    }

    /**
     * Titles, tags and values come from parallel resource arrays; a row's title, tag and value
     * share the same [group][row] indexes.
     */
    private void initData() {
        groupNames = resources.getStringArray(R.array.setting_group_names);
        groupIcons = resources.obtainTypedArray(R.array.setting_group_icons);
        childTitles = new String[][] {
                resources.getStringArray(R.array.setting_group_0),
                resources.getStringArray(R.array.setting_group_1),
                resources.getStringArray(R.array.setting_page_group_2),
                resources.getStringArray(R.array.setting_page_group_3) };
        childTags = new int[][] {
                resources.getIntArray(R.array.setting_group_tag_0),
                resources.getIntArray(R.array.setting_group_tag_1),
                resources.getIntArray(R.array.setting_page_group_tag_2),
                resources.getIntArray(R.array.setting_group_tag_3) };
        childValues = new String[][] {
                resources.getStringArray(R.array.setting_group_value_0),
                resources.getStringArray(R.array.setting_group_value_1),
                resources.getStringArray(R.array.setting_group_value_2),
                resources.getStringArray(R.array.setting_group_value_3) };
    }

    /** Row labels from CCGlobal.device. */
    private void refreshValues() {
        // Before onCreateView, or with no camera known, the labels keep their resource defaults.
        if (CCGlobal.device == null || adapter == null) {
            return;
        }
        // Each stored setting is used as an index into its label array; for example
        // getRecordQuality() returning 1 shows record_quality[1].
        childValues[0][0] = resources.getStringArray(R.array.record_quality)[CCGlobal.device.getRecordQuality()];
        childValues[0][1] = resources.getStringArray(R.array.record_durations)[CCGlobal.device.getRecordDuration()];
        childValues[0][2] = resources.getStringArray(R.array.record_delay_times)[CCGlobal.device.getRecordDelayTime()];
        childValues[0][3] = resources.getStringArray(R.array.slow_record_video_sizes)[CCGlobal.device.getSlowRecordVideoSize()];
        // Rows 0:4, 2:2, 2:4 and 2:9 hold the raw number as text rather than a label.
        childValues[0][4] = CCGlobal.device.getRecordOption() + "";
        childValues[1][0] = resources.getStringArray(R.array.photo_resolutions)[CCGlobal.device.getPhotoResolution()];
        childValues[1][1] = resources.getStringArray(R.array.capture_timings)[CCGlobal.device.getCaptureTiming()];
        childValues[1][2] = resources.getStringArray(R.array.capture_autos)[CCGlobal.device.getCaptureAuto()];
        childValues[1][3] = resources.getStringArray(R.array.capture_trajectorys)[CCGlobal.device.getCaptureTrajectory()];
        childValues[2][0] = resources.getStringArray(R.array.exposures)[CCGlobal.device.getExposure()];
        childValues[2][1] = resources.getStringArray(R.array.white_balances)[CCGlobal.device.getWhiteBalance()];
        childValues[2][2] = CCGlobal.device.getContrast() + "";
        childValues[2][3] = resources.getStringArray(R.array.lights)[CCGlobal.device.getLightSource()];
        childValues[2][4] = CCGlobal.device.getBrightness() + "";
        // Row 2:6 reads 1 online and 0 offline; group 3 is not touched here.
        childValues[2][6] = CCGlobal.isOffLineMode ? "0" : "1";
        // the camera option is the toggle of row 2:9
        childValues[2][9] = CCGlobal.device.getCameraOption() + "";
        adapter.notifyDataSetChanged();
    }

    /** Leaves the control screen; the Wi-Fi list is searched again there. */
    void refresh() {
        UNLog.debug_print(0, TAG, "refresh()");
        // Dialogs close before the activity finishes, so none stays showing on its window.
        dismissAllDialogs();
        if (activity != null) {
            activity.finish();
        }
    }

    void createOptionDialog() {
        optionDialog = new PortraitSetDialog(activity, R.style.portrait_set_dialog);
        // Each call builds a new dialog and replaces any earlier optionDialog.
        optionDialog.setValueChangeListener(new DeviceValueListener(this));
    }

    /** Row 2:6. */
    void showResetDialog() {
        // Created once and reused; the title and confirm listener are set again on each show.
        if (resetDialog == null) {
            resetDialog = new MidTipsDialog(activity, R.style.confirm_dialog);
        }
        resetDialog.show();
        resetDialog.setTitle(resources.getString(R.string.setting_sure_reset_device));
        resetDialog.setConfirmClickListener(new DismissAndResetListener(this));
    }

    /** Row 3:0. */
    void showFormatDialog() {
        // Created once and reused like resetDialog, with the title and listener reset on each
        // show.
        if (confirmDialog == null) {
            confirmDialog = new MidTipsDialog(activity, R.style.confirm_dialog);
        }
        confirmDialog.show();
        confirmDialog.setTitle(resources.getString(R.string.setting_sure_format_card));
        confirmDialog.setConfirmClickListener(new DialogDismissAndRunListener(this));
    }

    /** Row 3:1: normal exit, confirmed like the full exit of row 3:3. */
    void showExitDialog() {
        if (exitConfirmDialog == null) {
            exitConfirmDialog = new ConfirmDialog(activity, R.style.confirm_dialog);
        }
        exitConfirmDialog.show();
        exitConfirmDialog.setContent(resources.getString(R.string.setting_sure_exit));
        exitConfirmDialog.setConfirmClickListener(new SettingExitListener(childClickListener));
    }

    /** Toggle 2:6 (the camera's Wi-Fi): asks before closing it. */
    void handleOfflineSwitch() {
        if (reloadDialog == null) {
            reloadDialog = new MidTipsDialog(activity, R.style.confirm_dialog);
        }
        reloadDialog.show();
        // Non-cancelable, so only cancel or confirm closes it and one of the two listeners always
        // runs.
        reloadDialog.setCancelable(false);
        reloadDialog.setTitle(resources.getString(R.string.setting_sure_close_wifi));
        reloadDialog.setCancelClickListener(new AdapterRefreshListener(this));
        reloadDialog.setConfirmClickListener(new DismissAndReloadListener(this));
    }

    /** Closes the camera's Wi-Fi; message 2 follows after 5 s. */
    void handleReload() {
        showLoading(R.string.setting_closing_wifi);
        // Message 2 runs on a timer rather than on a reply: onWifiClosed follows 5 s later either
        // way.
        sendSettingCmd(41008, 1);
        handler.sendEmptyMessageDelayed(2, 5 * 1000);
    }

    /** Formats the TF card. */
    void handleConfirm() {
        // The success toast appears when the command is queued; the later reply of type 40992 only
        // leads to a list refresh broadcast or a log line.
        MediaUtils.showToast(activity, resources.getString(R.string.setting_format_card_success));
        sendSettingCmd(40991, 1);
    }

    /** Factory reset; messages 8 (forget the camera) and 7 (leave its network) after 3 s. */
    void handleReset() {
        showLoading(R.string.reseting_device);
        sendSettingCmd(41044, 1);
        // factoryResetting is set after the command is queued, for SCSettingActivity to read.
        SCSettingActivity.factoryResetting = true;
        // 8 is posted first and is never due later than 7, so the queue handles 8 before 7.
        handler.sendEmptyMessageDelayed(8, 3000);
        handler.sendEmptyMessageDelayed(7, 3000);
    }

    void sendSettingCmd(int cmd, int value) {
        // With no camera known nothing is sent, and the caller gets no sign of it.
        if (CCGlobal.device == null) {
            UNLog.debug_print(3, TAG, "device = null");
            return;
        }
        UNLog.debug_print(0, TAG, "sendSettingCmd cmd = " + cmd + ", value = " + value);
        // The value is packed by AW_cdr_set_cmd and addressed to the device's sid; the message
        // goes through handler as what 1 instead of being sent from here.
        IOCtrlMessage ioMsg = new IOCtrlMessage(CCGlobal.device.getSid(), cmd,
                UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(value),
                UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = ioMsg;
        handler.sendMessage(msg);
    }

    /** Message 0: a camera reply. */
    void handleReturnMsg(IOCtrlReturnMsg rtnMsg) {
        int type = rtnMsg.getIOCTRLType();
        UNLog.debug_print(0, TAG, "handleReturnMsg() type = " + type);
        // Replies that come after the view is gone or the camera is forgotten are ignored before
        // refreshValues could touch either.
        if (getView() == null || CCGlobal.device == null) {
            return;
        }
        switch (type) {
            case 40962:
            case 40964:
            case 40966:
            case 40968:
            case 40970:
            case 40974:
            case 40990:
            case 41029:
            case 41035:
            case 41037:
            case 41039:
            case 41041:
            case 41043:
            case 41047:
            case 41049:
                // These replies carry an AW_cdr_cmd_resp; value 0 shows set_success, and anything
                // else shows set_fail.
                showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
                break;
            case 40992:// format done: the camera's file list is refreshed
                if (new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value == 0) {
                    activity.sendBroadcast(new Intent(FileDevFragment.REFRESH_ACTION));
                } else {
                    UNLog.debug_print(3, TAG, "format TF card fail!");
                }
                break;
            case 41003:
                // Remain and total are stored on the device even when total is 0; only then does
                // the row read --/--. Otherwise both are formatted by getFileSizeInM2G and joined
                // as remain/total.
                UNIOCtrlDefs.AW_cdr_tf_capacity capacity = new UNIOCtrlDefs.AW_cdr_tf_capacity(rtnMsg.getData());
                CCGlobal.device.setTfRemain(capacity.remain);
                CCGlobal.device.setTfTotal(capacity.total);
                String remain = "--";
                String total = "--";
                if (capacity.total > 0) {
                    remain = CCGlobal.getFileSizeInM2G(capacity.remain);
                    total = CCGlobal.getFileSizeInM2G(capacity.total);
                }
                // refreshValues below leaves row 3:2 alone, so this text survives and is drawn by
                // its notify.
                childValues[3][2] = remain + "/" + total;
                break;
            case 41013:// all settings
                // The labels are reread 0.5 s later through message 5.
                handler.sendEmptyMessageDelayed(5, 500);
                break;
            default:
                break;
        }
        // Every reply handled, unknown types included, ends with the labels redrawn.
        refreshValues();
    }

    /** Message 2: the camera's Wi-Fi is off now; it is no longer ready. */
    void onWifiClosed() {
        dismissLoading();
        // Like clearConnection, this marks the camera as no longer initialised.
        CCGlobal.isInitDevice = false;
    }

    /** Message 3: the phone's Wi-Fi is off. */
    void showWifiErrorDialog() {
        showRetryDialog(R.string.wifi_closed_sure_open);
    }

    /** Message 4 (from the option dialog); refreshValues shows the value and those it clears. */
    void applyValue(int value, int cmdTag) {
        UNLog.debug_print(0, TAG, "applyValue() value = " + value + " cmdTag = " + cmdTag);
        switch (cmdTag) {
            // Some settings exclude each other, and choosing one zeroes the rest. Example: 41036
            // with value 2 sets capture timing to 2 and capture auto and trajectory to 0, so
            // refreshValues shows index 0 of their labels.
            case 40961:
                CCGlobal.device.setRecordQuality(value);
                break;
            case 40963:
                CCGlobal.device.setRecordDuration(value);
                CCGlobal.device.setRecordDelayTime(0);
                break;
            case 40965:
                CCGlobal.device.setPhotoResolution(value);
                break;
            case 40967:
                CCGlobal.device.setWhiteBalance(value);
                break;
            case 40969:
                CCGlobal.device.setExposure(value);
                break;
            case 41028:
                CCGlobal.device.setRecordDelayTime(value);
                CCGlobal.device.setRecordDuration(0);
                break;
            case 41034:
                CCGlobal.device.setSlowRecordVideoSize(value);
                break;
            case 41036:
                CCGlobal.device.setCaptureTiming(value);
                CCGlobal.device.setCaptureAuto(0);
                CCGlobal.device.setCaptureTrajectory(0);
                break;
            case 41038:
                CCGlobal.device.setCaptureAuto(value);
                CCGlobal.device.setCaptureTiming(0);
                CCGlobal.device.setCaptureTrajectory(0);
                break;
            case 41040:
                CCGlobal.device.setLightSource(value);
                break;
            case 41048:
                CCGlobal.device.setCaptureTrajectory(value);
                CCGlobal.device.setCaptureAuto(0);
                CCGlobal.device.setCaptureTiming(0);
                break;
            default:
                break;
        }
        // A tag of -1 stores and sends nothing; any other tag, known or not, is sent with the
        // value and the labels are redrawn.
        if (cmdTag != -1) {
            sendSettingCmd(cmdTag, value);
            refreshValues();
        }
    }

    /** Message 5 (0.5 s after all settings arrived). */
    void resetView() {
        refreshValues();
    }

    /** Drops the camera link. */
    void clearConnection() {
        // The flag drops even with no camera; message 123 is posted only when one is known.
        CCGlobal.isInitDevice = false;
        if (CCGlobal.device != null) {
            handler.sendEmptyMessage(123);
        }
    }

    void dismissAllDialogs() {
        // Dialogs never created are null and skipped, as are those not showing.
        Dialog[] dialogs = { optionDialog, exitConfirmDialog, reloadDialog, retryDialog, enableDialog,
                confirmDialog, resetDialog, loadingDialog };
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /** End of message 7: the phone's Wi-Fi was turned off after the reset. */
    void restartWifi() {
        showRetryDialog(R.string.reseting_success_restart_app);
    }

    /** Message 8: the reset camera is forgotten. */
    void onResetDevice() {
        if (CCGlobal.device != null) {
            // The camera's saved info is deleted by its uid; with no camera nothing is removed.
            CCGlobal.deleteDevInfoInFileByUID(CCGlobal.device.getUid());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UNLog.debug_print(0, TAG, "onActivityResult()" + requestCode + ":" + resultCode);
        // Only a successful Wi-Fi set result is handled: the camera's saved info is deleted and
        // the restart dialog follows.
        if (requestCode == SCSettingActivity.REQUEST_CODE_WIFI_SET
                && resultCode == SCSettingActivity.RESULT_CODE_WIFI_SET_OK) {
            CCGlobal.deleteDevInfoInFileByUID(CCGlobal.device.getUid());
            if (enableDialog == null) {
                enableDialog = new ConfirmDialog(activity, R.style.confirm_dialog);
            }
            enableDialog.show();
            // Non-cancelable, with both buttons bound to WifiEnableDismissListener, so either
            // button takes the same path.
            enableDialog.setCancelable(false);
            enableDialog.setContent(resources.getString(R.string.wifi_set_success_restart_app));
            enableDialog.setConfirmClickListener(new WifiEnableDismissListener(this));
            enableDialog.setCancelClickListener(new WifiEnableDismissListener(this));
        }
    }

    private void showRetryDialog(int messageId) {
        // Messages 3 and 7 can arrive after detach; then no dialog is shown.
        if (!isAdded()) {
            return;
        }
        if (retryDialog == null) {
            retryDialog = new ConfirmDialog(activity, R.style.confirm_dialog);
        }
        retryDialog.show();
        retryDialog.setCancelable(false);
        retryDialog.setContent(resources.getString(messageId));
        retryDialog.setConfirmClickListener(new WifiEnableRetryListener(this));
        retryDialog.setCancelClickListener(new DialogCancelListener(this));
    }

    private void showLoading(int messageId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, R.style.confirm_dialog);
        }
        // Not cancelable, so it stays until dismissLoading or dismissAllDialogs closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setContent(resources.getString(messageId));
        loadingDialog.setLoading(true);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showSetResultToast(int result) {
        String message = resources.getString(result == 0 ? R.string.set_success : R.string.set_fail);
        // AppState.useCustomToast picks Toaster, which is also told whether the result was a
        // success; otherwise a short system toast is shown.
        if (AppState.useCustomToast) {
            Toaster.show(activity, message, result == 0);
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
