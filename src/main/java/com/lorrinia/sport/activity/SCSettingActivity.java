/*
 * Shows the connected camera's settings as a four-group expandable list and turns the user's
 * choices into device commands. Titles, tags and display strings come from resource arrays and are
 * rebuilt from CCGlobal.device by refreshValues. Outgoing commands go through sendIOCtrlCmd or
 * sendIOCtrlMessage, which post a what-1 message to handler. Device replies arrive through
 * handleUNToolCallback and are posted to the same handler as what-0 messages; handleRefreshUI then
 * shows toasts or updates state and calls refreshValues. On create, a full config request is sent,
 * and its reply starts a one-time clock sync whose own reply is not shown.
 */
package com.lorrinia.sport.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.lorrinia.sport.R;
import com.lorrinia.sport.adapter.SettingExpandableListAdapter;
import com.lorrinia.sport.filedev.AppState;
import com.lorrinia.sport.model.ItemState;
import com.lorrinia.sport.widget.ConfirmDialog;
import com.lorrinia.sport.widget.LoadingDialog;
import com.lorrinia.sport.widget.MidTipsDialog;
import com.lorrinia.sport.widget.PortraitSetDialog;
import com.lorrinia.sport.widget.PortraitSetDialog.ValueChangeListener;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNLog;
import com.meltelin.un.tool.util.UNTool;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/**
 * Implements UNToolCallbackListener so UNTool can hand device replies to handleUNToolCallback once
 * onResume has registered this activity.
 */
public class SCSettingActivity extends Activity implements UNTool.UNToolCallbackListener {
    /**
     * Log tag used by every UNLog call in this class.
     */
    private static final String TAG = "SCSettingFragment";
    private Resources resources;
    WifiManager wifiManager;

    private ExpandableListView listView;
    SettingExpandableListAdapter adapter;
    private String[] groupNames; // 菜单项父项名称数组
    private TypedArray groupIcons; // 菜单项图标
    private String[][] childTitles; // 菜单项子项名称数组
    /**
     * Integer tags for each child row, parallel to childTitles and loaded from the
     * setting_group_tag_N arrays.
     */
    private int[][] childTags;
    /**
     * Display strings indexed [group][child]. refreshValues writes fixed slots up to [2][9] and
     * refreshTFCardResp writes [3][2], so each value array must be at least that long.
     */
    private String[][] childValues; // 菜单项子项取值数组

    /**
     * Set only in finishWithResult, where it becomes the selected flag of the posted ItemState.
     */
    private boolean exiting = false; // 是否正在退出
    private boolean isStopped;

    private static final int DEFAULT_VALUE = 100;
    /**
     * Request codes checked in onActivityResult; RESULT_CODE_WIFI_SET_OK is the only result code
     * that REQUEST_CODE_WIFI_SET acts on.
     */
    public static final int REQUEST_CODE_WIFI_SET = 1001;
    public static final int RESULT_CODE_WIFI_SET_OK = 1002;
    public static final int REQUEST_CODE_GET_CONFIG = 1003;

    private LoadingDialog factoryResetLoadingDialog;
    private LoadingDialog formatLoadingDialog;
    private LoadingDialog wifiCloseLoadingDialog;

    MidTipsDialog resetDeviceDialog;
    ConfirmDialog resetSuccessDialog;
    MidTipsDialog formatCardDialog;
    MidTipsDialog wifiCloseDialog;
    ConfirmDialog wifiSetSuccessDialog;

    PortraitSetDialog portraitSetDialog; // 竖屏设置
    private MidTipsDialog pendingDialog;
    /**
     * Read by the 41013 branch, which syncs the clock, and by the 40978 branch, which clears it
     * and hides that first reply.
     */
    private boolean firstTimeSync = true;// 第1次同步时间，不显示通知
    private SCMainFragmentActivity mainActivity;// 主界面引用
    /**
     * This class only ever sets it to true, in sendCmdFactoryReset.
     */
    public static boolean factoryResetting = false;// 恢复出厂设置中

	/** 供监听器调用，处理菜单项值的更改 */
	static void dispatchDialogValue(SCSettingActivity activity, int value, int cmdTag) {
		// Static entry point so listener objects built with this activity can reach the private
		// applyDialogValue.
		activity.applyDialogValue(value, cmdTag);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		UNLog.debug_print(0, TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scseting);
		// Cached for refreshValues, handleRefreshUI and the other methods that read string arrays
		// through the field.
		resources = getResources();

		// Must run before the adapter is built, because the adapter receives the arrays that
		// initData fills.
		initData();
		listView = (ExpandableListView) findViewById(R.id.setting_listview);
		adapter = new SettingExpandableListAdapter(this, groupNames,
				groupIcons, childTitles, childTags, childValues);
		// dialogCallback is a field initializer, so it is already set when onCreate runs.
		adapter.setListener(dialogCallback);
		listView.setAdapter(adapter);

		// remove the indicator
		listView.setGroupIndicator(null);
		// Group and child clicks are handled by separate listener objects that hold this activity.
		listView.setOnGroupClickListener(new SettingGroupClickListener(this));
		listView.setOnChildClickListener(new SettingChildClickListener(this));
		// expand all groups
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
		listView.setOverScrollMode(ExpandableListView.OVER_SCROLL_NEVER);
		// With no device, nothing is requested and the list keeps the default strings from the
		// resource arrays.
		if (CCGlobal.device != null)
			requestAllConfig();
	}

	@Override
	public void onResume() {
		UNLog.debug_print(0, TAG, "onResume");
		super.onResume();
		// Set here and in onStop. handleRefreshUI reads it to drop device replies while the
		// screen is not visible.
		isStopped = false;
		// Registration is repeated on every resume, not only in onCreate.
		UNTool.getInstance().setCallbackListener(this);
	}

	@Override
	public void onStop() {
		UNLog.debug_print(0, TAG, "onStop");
		super.onStop();
		isStopped = true;
	}

	@Override
	public void onDestroy() {
		UNLog.debug_print(0, TAG, "onDestroy");
		super.onDestroy();
		// groupIcons comes from obtainTypedArray in initData and must not be read after this
		// recycle.
		groupIcons.recycle();
	}

	/** 菜单回调，取得哪个菜单项被点击 */
	private DialogCallback dialogCallback = new SettingToggleListener(this);


	/**
	 * 初始化数据
	 */
	public void initData() {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		groupNames = getResources().getStringArray(R.array.setting_group_names);
		groupIcons = getResources().obtainTypedArray(R.array.setting_group_icons);
		// Group i always reads its arrays with suffix _i. Adding a group means adding a row here,
		// in childTags, in childValues and in the group name and icon arrays.
		childTitles = new String[][] {
				getResources().getStringArray(R.array.setting_group_0),
				getResources().getStringArray(R.array.setting_group_1),
				getResources().getStringArray(R.array.setting_group_2),
				getResources().getStringArray(R.array.setting_group_3) };
		childTags = new int[][] {
				getResources().getIntArray(R.array.setting_group_tag_0),
				getResources().getIntArray(R.array.setting_group_tag_1),
				getResources().getIntArray(R.array.setting_group_tag_2),
				getResources().getIntArray(R.array.setting_group_tag_3) };
		childValues = new String[][] {
				getResources().getStringArray(R.array.setting_group_value_0),
				getResources().getStringArray(R.array.setting_group_value_1),
				getResources().getStringArray(R.array.setting_group_value_2),
				getResources().getStringArray(R.array.setting_group_value_3) };
	}


	final void refreshValues() {
		UNLog.debug_print(0, TAG, "refreshValues()");
		// Does nothing without a device, so the values keep whatever was last written.
		if (CCGlobal.device != null) {
			// update record
			int record_quality = CCGlobal.device.getRecordQuality();
			childValues[0][0] = resources
					.getStringArray(R.array.record_quality)[record_quality];
			int record_duration = CCGlobal.device.getRecordDuration();
			childValues[0][1] = resources
					.getStringArray(R.array.record_durations)[record_duration];
			int record_delaytime = CCGlobal.device.getRecordDelayTime();
			childValues[0][2] = resources
					.getStringArray(R.array.record_delay_times)[record_delaytime];
			int record_slow_size = CCGlobal.device.getSlowRecordVideoSize();
			childValues[0][3] = resources.getStringArray(
					R.array.slow_record_video_sizes)[record_slow_size];
			// Slots [0][4], [2][2], [2][4] and [2][9] show the raw number instead of a looked-up
			// string.
			childValues[0][4] = CCGlobal.device.getRecordOption() + "";

			// update shot and time lapse
			int photo_resolution = CCGlobal.device.getPhotoResolution();
			childValues[1][0] = resources
					.getStringArray(R.array.photo_resolutions)[photo_resolution];
			int capture_timing = CCGlobal.device.getCaptureTiming();
			childValues[1][1] = resources
					.getStringArray(R.array.capture_timings)[capture_timing];
			int capture_auto = CCGlobal.device.getCaptureAuto();
			childValues[1][2] = resources.getStringArray(R.array.capture_autos)[capture_auto];
			int timelapse = CCGlobal.device.getCaptureTrajectory();
			childValues[1][3] = resources
					.getStringArray(R.array.capture_trajectorys)[timelapse];

			// update camera
			int exposure = CCGlobal.device.getExposure();
			childValues[2][0] = resources.getStringArray(R.array.exposures)[exposure];
			int white_balance = CCGlobal.device.getWhiteBalance();
			childValues[2][1] = resources.getStringArray(R.array.white_balances)[white_balance];
			int contrast = CCGlobal.device.getContrast();
			childValues[2][2] = contrast + "";
			int lightsource = CCGlobal.device.getLightSource();
			childValues[2][3] = resources.getStringArray(R.array.lights)[lightsource];
			int brightness = CCGlobal.device.getBrightness();
			childValues[2][4] = brightness + "";
			// Slot [2][6] is "0" in offline mode and "1" otherwise. Slot [2][5] is written only by
			// applyDialogValue for tag 40993.
			if (CCGlobal.isOffLineMode)
				childValues[2][6] = "0";
			else
				childValues[2][6] = "1";

			int camera_option = CCGlobal.device.getCameraOption();
			childValues[2][9] = camera_option + "";

			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/** 带结果结束后台Activity */
	final void finishWithResult() {
		// exiting is set first so the posted ItemState carries selected = true to EventBus
		// subscribers before finish.
		exiting = true;
		ItemState itemState = new ItemState();
		itemState.setSelected(exiting);
		EventBus.getDefault().post(itemState);
		finish();
	}

	/** 发送时间同步命令 */
	final void syncTimeToDevice() {
		// Reads CCGlobal.device without a null check, so a device must be connected before this is
		// called.
		UNLog.debug_print(0, TAG, "syncTimetoDev()");
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so March reads as 2 and is sent as 3.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// This string is built only for the log line; the device gets the packed bytes from
		// combindContent.
		String msg = year + " ," + month + " ," + day + " ," + hour + " ,"
				+ minute + " ," + second;
		UNLog.debug_print(0, TAG, "syncTimetoDev() msg = " + msg);
		byte[] data = UNIOCtrlDefs.AW_cdr_set_time.combindContent(year, month,
				day, hour, minute, second);
		// Command 40977 carries the six time fields; its reply, 40978, is handled in
		// handleRefreshUI.
		IOCtrlMessage msgObj = new IOCtrlMessage(CCGlobal.device.getSid(),
				40977, data,
				UNIOCtrlDefs.AW_cdr_set_time.getTotalSize());
		sendIOCtrlMessage(msgObj);
	}


	final void showConfirmFormatCardDialog() {
		UNLog.debug_print(0, TAG, "showConfirmFormatCardDialog()");
		// The dialog is created once and reused; a new confirm listener is attached on every show.
		if (formatCardDialog == null) {
			formatCardDialog = new MidTipsDialog(this, R.style.confirm_dialog);
		}
		formatCardDialog.show();
		String msg = getResources().getString(R.string.setting_sure_format_card);
		formatCardDialog.setTitle(msg);
		formatCardDialog.setConfirmClickListener(new FormatCardConfirmListener(this));
	}
	/**
	 * Shows the blocking dialog, sends command 41044, then queues handler message 7 for 3000 ms
	 * later.
	 */
	final void showLoadingFactoryResetDialog() {
		UNLog.debug_print(0, TAG, "showLoadingFactoryResetDialog()");
		if (factoryResetLoadingDialog == null) {
			factoryResetLoadingDialog = new LoadingDialog(this,
					R.style.confirm_dialog);
		}
		// Cannot be cancelled. It stays up until dismissLoadingFactoryDialog is called.
		factoryResetLoadingDialog.setCancelable(false);
		factoryResetLoadingDialog.show();
		String string = resources.getString(R.string.reseting_device);
		factoryResetLoadingDialog.setContent(string);
		factoryResetLoadingDialog.setLoading(true);
		sendCmdFactoryReset();
		handler.sendEmptyMessageDelayed(7, 3000);
	}

	private void showLoadingFormatDialog() {
		UNLog.debug_print(0, TAG, "showLoadingFormatDialog()");
		if (formatLoadingDialog == null) {
			formatLoadingDialog = new LoadingDialog(this,
					R.style.confirm_dialog);
		}
		// Unlike the other loading dialogs, no content text is set here before the command 40991
		// is sent.
		formatLoadingDialog.setCancelable(false);
		formatLoadingDialog.show();
		formatLoadingDialog.setLoading(true);
		sendCmdFormatTFCard();
	}

	final void sendCmdFormatTFCard() {
		UNLog.debug_print(0, TAG, "sendCmdFormatTFCard()");
		// Its reply, 40992, triggers the list refresh broadcast in handleRefreshUI.
		sendIOCtrlCmd(40991, 1);
	}

	/**
	 * 发送恢复出厂设置命令
	 */
	private void sendCmdFactoryReset() {
		UNLog.debug_print(0, TAG, "sendCmdFactoryReset()");
		sendIOCtrlCmd(41044, 1);
		// Set as soon as the command is queued on the handler, not when the device answers.
		factoryResetting = true;
	}

	final void dismissLoadingFactoryDialog() {
		UNLog.debug_print(0, TAG, "dismissLoadingFactoryDialog()");
		// Checking both null and isShowing makes a call do nothing when the dialog was never
		// created or is already gone.
		if (factoryResetLoadingDialog != null
				&& factoryResetLoadingDialog.isShowing()) {
			factoryResetLoadingDialog.dismiss();
		}
	}

	final void dismissLoadingFormatDialog() {
		UNLog.debug_print(0, TAG, "dismissLoadingFormatDialog()");
		if (formatLoadingDialog != null && formatLoadingDialog.isShowing()) {
			formatLoadingDialog.dismiss();
		}
	}

	final void showConfirmResetDevDialog() {
		UNLog.debug_print(0, TAG, "showConfirmResetDevDialog()");
		if (resetDeviceDialog == null) {
			resetDeviceDialog = new MidTipsDialog(this, R.style.confirm_dialog);
		}
		resetDeviceDialog.show();
		String msg = getResources().getString(R.string.setting_sure_reset_device);
		resetDeviceDialog.setTitle(msg);
		resetDeviceDialog.setConfirmClickListener(new FactoryResetConfirmListener(this));
	}

	final void showConfirmCloseWiFiDialog() {
		UNLog.debug_print(0, TAG, "showConfirmCloseWiFiDialog()");
		if (wifiCloseDialog == null) {
			wifiCloseDialog = new MidTipsDialog(this, R.style.confirm_dialog);
		}
		wifiCloseDialog.show();
		// Not cancelable, so the dialog closes only through the cancel or confirm listener set
		// below.
		wifiCloseDialog.setCancelable(false);
		String msg = getResources()
				.getString(R.string.setting_sure_close_wifi);
		wifiCloseDialog.setTitle(msg);
		wifiCloseDialog.setCancelClickListener(new AdapterRefreshClickListener(this));
		wifiCloseDialog.setConfirmClickListener(new WifiCloseConfirmListener(this));
	}

	final void showLoadingCloseWiFiDialog() {
		UNLog.debug_print(0, TAG, "showLoadingCloseWiFiDialog()");
		if (wifiCloseLoadingDialog == null) {
			wifiCloseLoadingDialog = new LoadingDialog(this,
					R.style.confirm_dialog);
		}
		wifiCloseLoadingDialog.show();
		wifiCloseLoadingDialog.setContent(getResources().getString(
				R.string.setting_closing_wifi));
		wifiCloseLoadingDialog.setLoading(true);
		wifiCloseLoadingDialog.setCancelable(false);
		// Sends command 41008 with value 1, then queues handler message 2 for 5 seconds later.
		sendIOCtrlCmd(41008, 1);
		handler.sendEmptyMessageDelayed(2, 5 * 1000);
	}

	final void dismissLoadingCloseWiFiDialog() {
		UNLog.debug_print(0, TAG, "dismissLoadingCloseWiFiDialog()");
		if (wifiCloseLoadingDialog != null && wifiCloseLoadingDialog.isShowing()) {
			wifiCloseLoadingDialog.dismiss();
		}
	}

	final void showResetSuccessDialog() {
		if (resetSuccessDialog == null) {
			resetSuccessDialog = new ConfirmDialog(this,
					R.style.confirm_dialog);
		}
		resetSuccessDialog.show();
		// Not cancelable; the user has to press confirm or cancel, each handled by its own
		// listener.
		resetSuccessDialog.setCancelable(false);
		resetSuccessDialog.setContent(getResources().getString(
				R.string.reseting_success_restart_app));
		resetSuccessDialog.setConfirmClickListener(new ResetSuccessConfirmListener(this));
		resetSuccessDialog.setCancelClickListener(new DialogDismissListener(this));
	}

	private void showWifiSetSuccessDialog() {
		if (wifiSetSuccessDialog == null) {
			wifiSetSuccessDialog = new ConfirmDialog(this,
					R.style.confirm_dialog);
		}
		wifiSetSuccessDialog.show();
		wifiSetSuccessDialog.setCancelable(false);
		wifiSetSuccessDialog.setContent(getResources().getString(
				R.string.wifi_set_success_restart_app));
		wifiSetSuccessDialog.setConfirmClickListener(new WifiSetSuccessConfirmListener(this));
		wifiSetSuccessDialog.setCancelClickListener(new WifiSetSuccessCancelListener(this));
	}

	final void deleteDeviceInfo() {
		// Requires CCGlobal.device to be non-null, since its UID selects the stored entry to
		// delete.
		CCGlobal.deleteDevInfoInFileByUID(CCGlobal.device.getUid());
	}

	/**
	 * 刷新界面
	 * 
	 * @param rtnMsg
	 */
	public void refreshUI(IOCtrlReturnMsg rtnMsg) {
		UNLog.debug_print(0, TAG, "refreshUI() rtnMsg = " + rtnMsg);
		// Wraps the reply in a what-0 message and posts it to handler instead of acting on the
		// caller's thread.
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.obj = rtnMsg;
		handler.sendMessage(msg);
	}

	@Override
	public void handleUNToolCallback(IOCtrlReturnMsg rtnMsg) {
		// Only forwards to refreshUI.
		refreshUI(rtnMsg);
	}

	private void requestAllConfig() {
		UNLog.debug_print(0, TAG, "getAllConfig()");
		// Config request with no payload and size 0; the matching reply code is 41013.
		sendIOCtrlMessage(new IOCtrlMessage(CCGlobal.device.getSid(),
				41012, null, 0));
	}

	final void handleRefreshUI(IOCtrlReturnMsg rtnMsg) {
		UNLog.debug_print(0, TAG, "handleRefreshUI()" + rtnMsg);
		int type = rtnMsg.getIOCTRLType();
		// type is read before this check only so it can be logged. Replies are dropped while
		// stopped or without a device, and refreshValues is skipped too.
		if (isStopped || CCGlobal.device == null) {
			UNLog.debug_print(0, TAG, "handleRefreshUI type=(" + type
					+ ")  error isOnstop or device == null isstop"
					+ isStopped);
			return;
		}
		switch (type) {
		// The codes in this switch sit one above the codes sent by applyDialogValue, such as 40962
		// next to 40961. Each reads an AW_cdr_cmd_resp and toasts success when its value is 0.
		case 40962:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 40964:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 40966:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 40968:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 40970:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 40974:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		// The first reply returns before refreshValues and shows nothing. Later replies show
		// success when the result is 0 and failure otherwise.
		case 40978: {
			// 第1次同步时间的应答不显示通知
			if (firstTimeSync) {
				// return, not break, so refreshValues at the end of the method is skipped for this
				// first reply.
				firstTimeSync = false;
				return;
			}
			int result = new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value;
			if (result == 0) {
				UNLog.debug_print(0, TAG,
						"NAT_CMD_SET_TIME_RESP  set success!");
			} else {
				UNLog.debug_print(3, TAG,
						"NAT_CMD_SET_TIME_RESP  set fail!");
			}
			// The text is set_synctime followed by success or fail, and showMessage gets the raw
			// result so the custom toast can mark it.
			String msg = resources.getString(R.string.set_synctime)
					+ (result == 0 ? resources.getString(R.string.success)
							: resources.getString(R.string.fail));
			showMessage(msg, result);
			break;
		}
		case 40990:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 40992:
			UNIOCtrlDefs.AW_cdr_cmd_resp resp = new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData());
			// On success, handler message 3 is queued for 1 s later, the list refresh broadcast is
			// sent, and message 8 is queued for 2 s later. On failure the reply is only logged.
			if (resp.value == 0) {
				UNLog.debug_print(0, TAG,
						"NAT_CMD_FORMAT_TF_CARD_RESP  set success!");
				handler.sendEmptyMessageDelayed(3, 1000);
				handleFormatOption();
				handler.sendEmptyMessageDelayed(8, 2 * 1000);
			} else {
				UNLog.debug_print(3, TAG,
						"NAT_CMD_FORMAT_TF_CARD_RESP  set fail!");
			}
			break;
		case 40994:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 41003:
			UNLog.debug_print(0, TAG,
					"sendIOCtrlResp() NAT_CMD_CHECK_TF_CARD_RESP");
			UNIOCtrlDefs.AW_cdr_tf_capacity capacity = new UNIOCtrlDefs.AW_cdr_tf_capacity(
					rtnMsg.getData());
			UNLog.debug_print(0, TAG,
					"NAT_CMD_CHECK_TF_CARD_RESP capacity = " + capacity);
			// The capacity is stored on the device model first, because refreshTFCardResp reads it
			// back from there.
			CCGlobal.device.setTfRemain(capacity.remain);
			CCGlobal.device.setTfTotal(capacity.total);
			refreshTFCardResp();
			break;
		case 41013:
			// Every config reply queues handler message 5 for 500 ms later. The clock sync runs
			// only while firstTimeSync is still true, before its reply clears the flag.
			handler.sendEmptyMessageDelayed(5, 500);
			if (firstTimeSync) {
				syncTimeToDevice();
			}
			break;
		case 41027:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 41029:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 41035:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 41037:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 41039:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 41041:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 41043:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 41047:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		case 41049:
			showSetResultToast(new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value);
			break;
		default:
			break;
		}
		// Runs for every reply that passes the guard above, except the first time-sync reply.
		refreshValues();
	}

	/**
	 * UI更新主线程
	 */
	Handler handler = new SettingHandler(this);



	/** 初始化竖屏设置对话框 */
	final void showPortraitSetDialog() {
		// Creates the dialog and attaches portraitSetListener only once; this method does not show
		// it.
		if (portraitSetDialog == null) {
			portraitSetDialog = new PortraitSetDialog(this,
					R.style.portrait_set_dialog);
			portraitSetDialog.setValueChangeListener(portraitSetListener);
		}
	}

	/** 竖屏设置改变监听器 */
	private ValueChangeListener portraitSetListener = new SettingValueChangeListener(this);

	/**
	 * 菜单项值被更改后更新设备参数并发送命令
	 * 
	 * @param value
	 *            菜单项当前值
	 * @param cmdTag
	 *            菜单项对应标志
	 */
	private void applyDialogValue(int value, int cmdTag) {
		UNLog.debug_print(0, TAG,
				"handleDialogCallback() value = " + value + " cmdTag = "
						+ cmdTag);
		// Each case updates the device model and one display slot. Duration and delay time clear
		// each other, and timing, auto and trajectory capture clear the other two. Choosing auto
		// capture 2 sets captureAuto = 2, timing = 0, trajectory = 0 and slot [1][2] =
		// capture_autos[2]. The cleared modes' strings change only at the next refreshValues.
		switch (cmdTag) {
		case 40961: // 视频质量
			CCGlobal.device.setRecordQuality(value);
			childValues[0][0] = resources
					.getStringArray(R.array.record_quality)[value];
			break;
		case 40963: // 视频时长
			CCGlobal.device.setRecordDuration(value);
			CCGlobal.device.setRecordDelayTime(0);
			childValues[0][1] = resources
					.getStringArray(R.array.record_durations)[value];
			break;
		case 40965: // 照片分辨率
			CCGlobal.device.setPhotoResolution(value);
			childValues[1][0] = resources
					.getStringArray(R.array.photo_resolutions)[value];
			break;
		case 40967: // 白平衡
			CCGlobal.device.setWhiteBalance(value);
			childValues[2][1] = resources
					.getStringArray(R.array.white_balances)[value];
			break;
		case 40969: // 曝光
			CCGlobal.device.setExposure(value);
			childValues[2][0] = resources.getStringArray(R.array.exposures)[value];
			break;
		case 40993:
			CCGlobal.device.setScreenProtection(value);
			childValues[2][5] = resources
					.getStringArray(R.array.screen_protections)[value];
			break;
		case 41028: // 延时录像
			CCGlobal.device.setRecordDelayTime(value);
			CCGlobal.device.setRecordDuration(0);
			childValues[0][2] = resources.getStringArray(R.array.record_delay_times)[value];
			break;
		case 41034: // 慢动作录像尺寸
			CCGlobal.device.setSlowRecordVideoSize(value);
			childValues[0][3] = resources
					.getStringArray(R.array.slow_record_video_sizes)[value];
			break;
		case 41036: // 拍摄定时
			CCGlobal.device.setCaptureTiming(value);
			CCGlobal.device.setCaptureAuto(0);
			CCGlobal.device.setCaptureTrajectory(0);
			childValues[1][1] = resources
					.getStringArray(R.array.capture_timings)[value];
			break;
		case 41038: // 自动连拍
			CCGlobal.device.setCaptureAuto(value);
			CCGlobal.device.setCaptureTiming(0);
			CCGlobal.device.setCaptureTrajectory(0);
			childValues[1][2] = resources.getStringArray(R.array.capture_autos)[value];
			break;
		case 41040:
			CCGlobal.device.setLightSource(value);
			childValues[2][3] = resources.getStringArray(R.array.lights)[value];
			break;
		case 41048:
			CCGlobal.device.setCaptureTrajectory(value);
			CCGlobal.device.setCaptureAuto(0);
			CCGlobal.device.setCaptureTiming(0);
			childValues[1][3] = resources
					.getStringArray(R.array.capture_trajectorys)[value];
			break;
		default:
			break;
		}
		// cmdTag itself is used as the command code, so any tag other than -1 is sent, including
		// tags that matched no case above.
		if (cmdTag != -1) {
			sendIOCtrlCmd(cmdTag, value);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 发送IOCtrl命令
	 * 
	 * @param cmd
	 *            指令
	 * @param value
	 *            值
	 */
	final void sendIOCtrlCmd(int cmd, int value) {
		// Without a device the command is logged and dropped; no dialog or toast reports it.
		if (CCGlobal.device == null) {
			UNLog.debug_print(3, TAG, "device = null");
			return;
		}
		UNLog.debug_print(
				0,
				TAG,
				"sendIOCtrlMsgToDevs cmd = " + cmd + ", value = " + value + ")");
		// The payload is the single int packed by AW_cdr_set_cmd, with its fixed total size.
		IOCtrlMessage msg = new IOCtrlMessage(CCGlobal.device.getSid(), cmd,
				UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(value),
				UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
		sendIOCtrlMessage(msg);
	}

	private void sendIOCtrlMessage(IOCtrlMessage msg) {
		UNLog.debug_print(0, TAG, "sendIOCtrlMsgToDevs()");
		if (msg == null) {
			UNLog.debug_print(3, TAG,
					"sendIOCtrlMsgToDevs() error msg == null");
			return;
		}
		UNLog.debug_print(0, TAG, "sendIOCtrlMsgToDevs() type = "
				+ msg.getIOCtrlType());
		// Commands are not sent here; they are posted as what-1 messages, so they go out in the
		// order they were queued on handler.
		Message sendMsg = handler.obtainMessage();
		sendMsg.obj = msg;
		sendMsg.what = 1;
		handler.sendMessage(sendMsg);
	}

	/**
	 * 处理恢复出厂设置
	 */
	private void handleFactoryOption() {
		// Only logs.
		UNLog.debug_print(0, TAG, "handleFactoryOption()");
	}

	/**
	 * 处理格式化，通知刷新文件列表
	 */
	final void handleFormatOption() {
		UNLog.debug_print(0, TAG, "handleFormatOption()");
		Intent intent = new Intent();
		// Broadcast with the action "refresh_list_filter" for any receiver that shows the file
		// list.
		intent.setAction("refresh_list_filter");
		sendBroadcast(intent);
	}

	/**
	 * 弹出字符串
	 * 
	 * @param result
	 *            0表示成功，其他表示失败
	 */
	private void showSetResultToast(int result) {
		String set_result_message = "";
		// Result 0 means success; any other value means failure.
		if (result == 0)
			set_result_message = getResources().getString(R.string.set_success);
		else
			set_result_message = getResources().getString(R.string.set_fail);
		showMessage(set_result_message, result);
	}

	private void showMessage(String set_result_message, int result) {
		// The custom Toaster gets a success flag (result == 0); the plain Toast path shows the
		// text only.
		if (AppState.useCustomToast) {
			Toaster.show(this, set_result_message, result == 0);
		} else
			Toast.makeText(this, set_result_message, Toast.LENGTH_SHORT).show();
	}

	private void refreshTFCardResp() {
		UNLog.debug_print(0, TAG, "refreshTFCardResp()");
		// "--" stays when total is 0 or less, giving "--/--". Otherwise the slot shows remaining
		// over total, each formatted by getFileSizeInM2G.
		String tfuse = "--";
		String tfall = "--";
		if (CCGlobal.device.getTfTotal() > 0) {
			tfall = CCGlobal.getFileSizeInM2G(CCGlobal.device.getTfTotal());
			tfuse = CCGlobal.getFileSizeInM2G(CCGlobal.device.getTfRemain());
		}
		String free = tfuse + "/" + tfall;
		childValues[3][2] = free;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Implemented by SettingToggleListener and handed to the adapter, which reports the row tags
	 * and checked state through onResult.
	 */
	public interface DialogCallback {
		/**
		 * 设置回调
		 */
		public void onResult(String tags, boolean isChecked);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UNLog.debug_print(0, TAG, "onActivityResult()"
				+ requestCode + ":" + resultCode);
		switch (requestCode) {
		case REQUEST_CODE_WIFI_SET:
			if (resultCode == RESULT_CODE_WIFI_SET_OK) {
				// Needs a connected device, since its UID selects the stored device entry that is
				// deleted before the dialog is shown.
				CCGlobal.deleteDevInfoInFileByUID(CCGlobal.device.getUid());
				showWifiSetSuccessDialog();
			}
			break;
		case REQUEST_CODE_GET_CONFIG:
			// Config is requested again whatever the result code, and its 41013 reply refreshes
			// the values.
			requestAllConfig();
			break;
		default:
			break;
		}
	}
}
