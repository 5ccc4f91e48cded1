/*
 * Shows the app and camera firmware versions on a settings screen and updates either one. When
 * isOffLineMode is set, a tap opens a checking dialog and starts SCInfoUpdateCheckRunnable on a
 * new thread. handleUpdateInfo parses a JSON update reply, and checkVersion compares its target
 * version with the current one; if the target is newer, it stores the md5 and downloads through
 * UNDLTool, whose callbacks drive the dialog. A downloaded file is kept only if its md5 matches
 * packMd5, after which the APK goes to the package installer and firmware waits for upload. The
 * firmware upload starts OtaServerThread and sends the device this phone's Wi-Fi address. Results
 * from the check thread reach the screen as handler message codes.
 */
package com.lorrinia.sport.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.device.ConnectionManager;
import com.lorrinia.sport.widget.LoadingDialog;
import com.lorrinia.sport.widget.ConfirmDialog;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.download.UNDLFile;
import com.meltelin.un.tool.download.UNDLTool;
import com.meltelin.un.tool.download.UNDLToolCallbackListener;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNLog;
import com.meltelin.un.tool.util.UNTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SCInfoActivity extends Activity implements View.OnClickListener,UNDLToolCallbackListener {
	// update check URLs for the app and the firmware
	static final String APK_UPDATE_URL = "http://update.example:10086/update/index.php?product=ActionDV&version=";
	static final String FIRMWARE_UPDATE_URL = "http://update.example:10086/update/index.php?product=ActionDVFW&version=";
	static final String FIRMWARE_FILE_NAME = "fullhhhhhhhhhh_img.fex";
	public static final String APK_NAME = "cdr.apk";

	private static final String TAG = "SCInfoActivity";

	private Button backButton;
	private TextView apkVersionText, newApkVersionText;
	private TextView firmVersionText, newFirmVersionText;
	private RelativeLayout updateApkLayout, updateFirmLayout;

	private LoadingDialog checkingDialog;
	/**
	 * The prefix set by showDownloading, which showDownloadProgress puts in front of each
	 * percentage.
	 */
	private String loadingMessage = "";

	/**
	 * Recreated in every onResume and stopped in onStop.
	 */
	private ConnectionManager connectionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		apkVersionText = (TextView) findViewById(R.id.info_version_apk);
		apkVersionText.setText("Ver" + CCGlobal.APP_VERSION_NAME);

		newApkVersionText = (TextView) findViewById(R.id.info_new_version_apk);
		newApkVersionText.setText("");

		firmVersionText = (TextView) findViewById(R.id.info_version_firm);
		if (CCGlobal.device != null) {
			firmVersionText.setText(CCGlobal.device.getFirmwareVersion());
		} else {
			firmVersionText.setText("");
		}

		newFirmVersionText = (TextView) findViewById(R.id.info_new_version_firm);
		newFirmVersionText.setText("");

		updateApkLayout = (RelativeLayout) findViewById(R.id.info_update_apk);
		updateApkLayout.setOnClickListener(this);

		updateFirmLayout = (RelativeLayout) findViewById(R.id.info_update_firm);
		updateFirmLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CCGlobal.sendConnectState(1);
		// startConnection stops any earlier manager, so each resume replaces the one that onStop
		// stopped, and the tool callback is registered again.
		startConnection();
		UNTool.getInstance().setCallbackListener(toolCallback);
	}

	@Override
	protected void onStop() {
		Toaster.cancel();
		super.onStop();
		connectionManager.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// downloadFile registers this activity as the download listener, and the listener is
		// cleared here so that later callbacks no longer reach this activity.
		UNDLTool.getInstance().setCallbackListener(null);
	}

	private void showCheckingDialog(boolean isApk) {
		UNLog.debug_print(0, TAG, "showLoadingCheckUpdate()");
		if (checkingDialog == null) {
			checkingDialog = new LoadingDialog(this, R.style.confirm_dialog);
		}
		checkingDialog.setCancelable(false);
		checkingDialog.show();
		checkingDialog.setContent(getResources().getString(R.string.checking_update));
		checkingDialog.setLoading(true);

		// The check starts only after the dialog is showing, because showDownloading and
		// showDownloadProgress change nothing unless it shows.
		fetchUpdateInfo(isApk);
	}

	final void dismissCheckingDialog() {
		UNLog.debug_print(0, TAG, "dismissLoadingCheckUpdate()");
		if (checkingDialog != null) {
			if (checkingDialog.isShowing()) {
				checkingDialog.dismiss();
			}
		}
	}

	private void fetchUpdateInfo(boolean isApk) {
		Thread t = new Thread(new SCInfoUpdateCheckRunnable(this, isApk));
		t.start();
	}

	void handleUpdateInfo(String jstring) {
		UNLog.debug_print(0, TAG, "handleUpdateInfo()");
		JSONTokener jsonParser = new JSONTokener(jstring);
		try {
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			UNLog.debug_print(0, TAG, "handleUpdateInfo() jsonObject = " + jsonObject.toString());
			JSONArray packArray = jsonObject.getJSONArray("pack");
			UNLog.debug_print(0, TAG, "handleUpdateInfo() packArray = " + packArray.toString());
			// Only the first entry of the pack array is used. An empty array or a missing key
			// throws JSONException and takes the failure path below.
			JSONObject packObject = packArray.getJSONObject(0);
			UNLog.debug_print(0, TAG, "handleUpdateInfo() packObject = " + packObject.toString());

			String md5 = packObject.getString("md5");
			String target = packObject.getString("target");
			JSONArray msgArray = packObject.getJSONArray("msg");
			String msg = "";
			int msgLen = msgArray.length();
			// Joins the msg lines with newlines and adds none after the last line, so ["a","b"]
			// gives "a\nb".
			for (int i = 0; i < msgLen; i++) {
				msg += msgArray.getString(i) + (i == (msgLen - 1) ? "" : "\n");
			}
			String url = packObject.getString("url");

			UNLog.debug_print(0, TAG, "handleUpdateInfo() \n " + "md5:" + md5
					+ "\ntarget:" + target
					+ "\nmsg:" + msg
					+ "\nurl:" + url);

			checkVersion(md5, target, msg, url);
		} catch (JSONException e) {
			e.printStackTrace();
			// Code 2 reports a reply that could not be parsed as expected.
			handler.sendEmptyMessage(2);
		}
	}

	ConfirmDialog tipsDialog;
	LoadingDialog uploadDialog;
	// md5 the update server gives for the package being fetched
	private String packMd5 = "";

	/**
	 * The package kind comes from the url, not from which row was tapped, and a url containing
	 * neither name counts as firmware.
	 */
	private void checkVersion(String md5, String target, String des, String url) {
		boolean isApk = false;
		if (url.contains(APK_NAME)) {
			isApk = true;
		} else if (url.contains(FIRMWARE_FILE_NAME)) {
			isApk = false;
		}
		int currentVersion = 0;
		if (isApk) {
			// compareVersion(target, current) > 0 means the server offers a newer version.
			currentVersion = compareVersion(target, CCGlobal.APP_VERSION_NAME);
		} else {
			// no camera known: its version is blank, as this screen shows it
			currentVersion = compareVersion(target, CCGlobal.device != null ? CCGlobal.device.getFirmwareVersion() : "");
		}

		if (currentVersion > 0) {
			UNLog.debug_print(0, TAG, "need update !");
			Message msg = handler.obtainMessage();
			// Code 0 carries arg1 = 1 for the APK or 0 for firmware, and the target version string
			// in obj.
			msg.what = 0;
			msg.arg1 = isApk ? 1 : 0;
			msg.obj = target;
			handler.sendMessage(msg);

			// packMd5 must be set before downloadFile, because isPackage reads it both for an
			// existing file and after the download.
			packMd5 = md5;
			downloadFile(isApk, url);
		} else {
			UNLog.debug_print(0, TAG, "is latest");
			Message msg = handler.obtainMessage();
			// Code 1, with the same meaning of arg1, reports that the current version is the
			// latest.
			msg.what = 1;
			msg.arg1 = isApk ? 1 : 0;
			handler.sendMessage(msg);
		}
	}

	final void showLatestVersion(boolean isApk) {
		dismissCheckingDialog();
		Toaster.show(SCInfoActivity.this, getResources().getString(R.string.is_the_latest_version), true);
		if (isApk) {
			newApkVersionText.setText(getResources().getString(R.string.already_update));
		} else {
			newFirmVersionText.setText(getResources().getString(R.string.already_update));
		}
	}

	final void showDownloading(boolean isApk, String target) {
		if (checkingDialog != null && checkingDialog.isShowing()) {
			if (isApk) {
				loadingMessage = getResources().getString(R.string.downloading_version);
			} else {
				loadingMessage = getResources().getString(R.string.downloading_fw_version);
			}
			// The target version is formatted into the downloading string resource.
			loadingMessage = String.format(loadingMessage, target);
			checkingDialog.setContent(loadingMessage);
		}
	}

	private void showDownloadProgress(float progress) {
		if (checkingDialog != null && checkingDialog.isShowing()) {
			// progress runs from 0 to 1 and is passed as a percentage, so 0.42 becomes 42.
			String progressMsg = String.format(getResources().getString(R.string.file_downloading_in_progress_only), progress * 100);
			checkingDialog.setContent(loadingMessage + progressMsg);
		}
	}

	private void downloadFile(boolean isApk, String url) {
		UNLog.debug_print(0, TAG, "handleDownloadFile()");

		UNDLTool.getInstance().setCallbackListener(this);
		if (isApk) {
			String filename = APK_NAME;
			File file = new File(CCGlobal.UPDATE_DIR + File.separator + filename);
			// A file already present with the expected md5 skips the download, and the handler
			// gets code 4 for the APK or code 3 for firmware.
			if (isPackage(file)) {
				handler.sendEmptyMessage(4);
			} else {
				UNDLFile df = new UNDLFile(filename, url, CCGlobal.UPDATE_DIR);
				UNDLTool.getInstance().downloadFile(df);
			}
		} else {
			File file = new File(CCGlobal.UPDATE_DIR + File.separator + FIRMWARE_FILE_NAME);
			if (isPackage(file)) {
				handler.sendEmptyMessage(3);
			} else {
				UNDLFile df = new UNDLFile(FIRMWARE_FILE_NAME, url, CCGlobal.UPDATE_DIR);
				UNDLTool.getInstance().downloadFile(df);
			}
		}
	}

	private void handleDownloadSuccess(String fileStr) {
		UNLog.debug_print(0, TAG, "handleDownloadSuccess()");
		dismissCheckingDialog();
		// fileStr is the name given to UNDLFile, so the file is looked up in UPDATE_DIR.
		File file = new File(CCGlobal.UPDATE_DIR + File.separator + fileStr);
		if (!isPackage(file)) {
			// altered or cut short: neither installed nor uploaded, nor kept for later
			file.delete();
			Toaster.show(SCInfoActivity.this, getResources().getString(R.string.update_error_please_try_again), false);
		} else if (fileStr.equals(APK_NAME)) {
			installApk();
		} else {
			showTipsToUploadFW();
		}
	}

	/** Compares versions such as V1.0.9 and V1.0.10 number by number. */
	static int compareVersion(String a, String b) {
		// Splitting on runs of non-digits turns V1.0.10 into "", 1, 0, 10, and a missing or empty
		// part counts as 0. BigInteger handles digit runs of any length. So V1.0.9 against V1.0.10
		// stops at 9 < 10 and returns a negative value, while V1.0 and V1.0.0 compare equal.
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			BigInteger p = new BigInteger(i < x.length && !x[i].isEmpty() ? x[i] : "0");
			BigInteger q = new BigInteger(i < y.length && !y[i].isEmpty() ? y[i] : "0");
			if (p.compareTo(q) != 0) {
				return p.compareTo(q);
			}
		}
		return 0;
	}

	/** Whether the file is there with the md5 the update server gave for it. */
	private boolean isPackage(File file) {
		if (!file.exists()) {
			return false;
		}
		try (InputStream in = new FileInputStream(file)) {
			// Reads in 8 KiB blocks, so a large firmware file is never held in memory at once.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				digest.update(buf, 0, len);
			}
			// The digest is zero-padded to 32 hex digits and compared ignoring case, and any read
			// error counts as a mismatch.
			return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(packMd5);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	final void installApk() {
		UNLog.debug_print(0, TAG, "installUpdateFile()");
		File file = new File(CCGlobal.UPDATE_DIR + File.separator + APK_NAME);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// A file: URI with the package-archive MIME type hands the APK path to the system
			// installer.
			intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");

			SCInfoActivity.this.startActivity(intent);
		}
	}

	final void showTipsToUploadFW() {
		UNLog.debug_print(0, TAG, "showTipsToUploadFW()");
		if (tipsDialog == null) {
			tipsDialog = new ConfirmDialog(this, R.style.confirm_dialog);
		}
		tipsDialog.show();
		tipsDialog.setCancelable(false);
		tipsDialog.setContent(getResources().getString(R.string.connect_dev_to_upload_fw));
		tipsDialog.setConfirmClickListener(new SCInfoDismissClickListener(this));
	}

	private void showUploadingDialog() {
		UNLog.debug_print(0, TAG, "showUploadingFileDialog()");
		if (uploadDialog == null) {
			uploadDialog = new LoadingDialog(this, R.style.confirm_dialog);
		}
		uploadDialog.show();
		uploadDialog.setCancelable(false);

		uploadDialog.setLoading(true);
		uploadDialog.setContent(getResources().getString(R.string.uploadingfile));
	}

	final void dismissUploadingDialog() {
		UNLog.debug_print(0, TAG, "dismissUploadingFileDialog()");
		if (uploadDialog != null) {
			if (uploadDialog.isShowing()) {
				uploadDialog.dismiss();
			}
		}
	}

	final void showUploadSuccess() {
		if (uploadDialog != null && uploadDialog.isShowing()) {
			uploadDialog.setLoading(false);
			uploadDialog.setContent(getResources().getString(R.string.upload_success));
			uploadDialog.setCancelClickListener(new SCInfoExitClickListener(this));
		}
	}

	/**
	 * Receives the numeric codes that the check and download steps post.
	 */
	Handler handler = new SCInfoHandler(this);

	private void readFile(File file) throws Exception {
		InputStream instream = null;
		instream = new FileInputStream(file);
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int rec;
			while ((rec = instream.read()) != -1) {
				outputStream.write(buf, 0, rec);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			instream.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			SCInfoActivity.this.finish();
			break;
		case R.id.info_update_apk:
			UNLog.debug_print(0, TAG, "UPDATE APK ONCLICK-----");
			// With isOffLineMode set, the tap checks for an update. Otherwise the tap can only
			// install an APK that is already in UPDATE_DIR.
			if (CCGlobal.isOffLineMode) {
				showCheckingDialog(true);
			} else {
				File file = new File(CCGlobal.UPDATE_DIR + File.separator + APK_NAME);
				if (file.exists()) {
					installApk();
				} else {
					Toaster.show(SCInfoActivity.this, getResources().getString(R.string.offline_to_check_update), false);
				}
			}
			break;
		case R.id.info_update_firm:
			UNLog.debug_print(0, TAG, "UPDATE FIRM ONCLICK-----");
			if (CCGlobal.isOffLineMode) {
				showCheckingDialog(false);
			} else {
				File file = new File(CCGlobal.UPDATE_DIR + File.separator + FIRMWARE_FILE_NAME);
				// Without a new check, the firmware file already in UPDATE_DIR is offered to the
				// device as it is, with no md5 comparison at this point.
				if (file.exists()) {
					UNLog.debug_print(0, TAG, "----------- UPLOAD BEGIN ---------");
					showUploadingDialog();
					new OtaServerThread(SCInfoActivity.this).start();

					WifiManager wifiManager = (WifiManager) getApplicationContext()
							.getSystemService(WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					// getIpAddress holds the first octet in the lowest byte, and formatIp turns it
					// into dotted text.
					String ipAddressStr = formatIp(wifiInfo.getIpAddress());
					byte[] ipAddress = null;
					byte[] port;
					try {
						ipAddress = ipAddressStr.getBytes("UTF-8");
						port = "8888".getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						UNLog.debug_print(3, TAG,
								"handleSendGetThumbNail() path 2 byte[] error!");
						e.printStackTrace();
						port = null;
					}

					// tell the device where to fetch the firmware from
					IOCtrlMessage msg = new IOCtrlMessage(
							CCGlobal.device.getSid(),
							41058,
							UNIOCtrlDefs.AW_cdr_ota_adress.combindContent(ipAddress, port),
							UNIOCtrlDefs.AW_cdr_ota_adress.getTotalSize());
					// Sent through UNTool to the device whose sid is in CCGlobal.device.
					UNTool.getInstance().sendIOCtrlMsg(msg);
				} else {
					Toaster.show(SCInfoActivity.this, getResources().getString(R.string.offline_to_check_update), false);
				}
			}
			break;
		}
	}

	private String formatIp(int ip) {
		// Reads the int lowest byte first, so 0x0501A8C0 becomes 192.168.1.5. Masking with 0xff
		// also strips the sign bits that >> 24 carries in.
		return ((ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff));
	}

	@Override
	public void downloadStartRtn(String fileName) {
	}

	@Override
	public void downloadProgressRtn(String fileName, float progress) {
		// Has an effect only while the checking dialog is showing.
		showDownloadProgress(progress);
	}

	@Override
	public void downloadSuccessRtn(String fileName) {
		// Shows 100% first, and handleDownloadSuccess then dismisses the dialog and verifies the
		// file.
		showDownloadProgress(1.0f);
		handleDownloadSuccess(fileName);
	}

	@Override
	public void downloadallSuccess(String fileName) {
		
	}

	@Override
	public void downloadFailRtn(String fileName) {
		// A failed download closes the checking dialog and asks for a retry.
		dismissCheckingDialog();
		Toaster.show(SCInfoActivity.this, getResources().getString(R.string.update_error_please_try_again), false);
	}

	@Override
	public void downloadCancelRtn(String fileName) {
	}

	private void startConnection() {
		// The previous manager is stopped before a new one is created, so only one runs at a time.
		if (connectionManager != null)
			connectionManager.stop();
		connectionManager = new ConnectionManager(this);
		connectionManager.setConnectStateListener(new SCInfoConnectStateListener(this));
		connectionManager.start();
	}

	/**
	 * Registered with UNTool in every onResume.
	 */
	private UNTool.UNToolCallbackListener toolCallback = new SCInfoUNToolCallback(
			this);
}
