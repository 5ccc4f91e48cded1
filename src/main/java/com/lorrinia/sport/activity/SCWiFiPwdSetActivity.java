/*
 * Screen for changing the camera's Wi-Fi password. A confirm tap checks the text, shows a loading
 * dialog and gives handler message 0 carrying an IOCtrlMessage for command 41026. The camera's
 * reply arrives in handleUNToolCallback on the SDK thread, which sends handler message 1 on
 * success, or otherwise hides the dialog and shows a failure toast. onResume registers this
 * activity as the single UNTool callback and starts a ConnectionManager, which onStop stops.
 */
package com.lorrinia.sport.activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.lorrinia.sport.R;
import com.lorrinia.sport.device.ConnectionManager;
import com.lorrinia.sport.widget.LoadingDialog;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNLog;
import com.meltelin.un.tool.util.UNTool;

import java.nio.charset.StandardCharsets;

/**
 * 修改相机WiFi密码。成功后以1002结束（SCSettingActivity.RESULT_CODE_WIFI_SET_OK），见WifiPwdSetHandler
 */
public class SCWiFiPwdSetActivity extends Activity implements View.OnClickListener,
        UNTool.UNToolCallbackListener {
    private static final String TAG = "SCWiFiPwdSetActivity";
    /** 设置WiFi密码，应答为41027（AW_cdr_cmd_resp） */
    private static final int CMD_SET_WIFI_PWD = 41026;

    WifiManager wifiManager;
    private EditText pwdEdit;
    private LoadingDialog loadingDialog;
    private ConnectionManager connectionManager;

    /**
     * Carries message 0 with the command and message 1 after a successful reply; both are handled
     * in WifiPwdSetHandler.
     */
    Handler handler = new WifiPwdSetHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_pwd_set);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        pwdEdit = (EditText) findViewById(R.id.wifi_pwd_edit);
        findViewById(R.id.wifi_pwd_back).setOnClickListener(this);
        findViewById(R.id.wifi_pwd_confirm).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CCGlobal.sendConnectState(1);
        // Registered on every resume because UNTool holds one listener, and another screen may
        // have replaced it.
        UNTool.getInstance().setCallbackListener(this);
        // A fresh monitor is built on each resume; the previous one was stopped in onStop.
        connectionManager = new ConnectionManager(this);
        connectionManager.setConnectStateListener(new WifiPwdConnectListener(this));
        connectionManager.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        connectionManager.stop();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive the activity window.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.wifi_pwd_back:
            finish();
            break;
        case R.id.wifi_pwd_confirm:
            setWifiPassword(pwdEdit.getText().toString());
            break;
        }
    }

    private void setWifiPassword(String pwd) {
        UNLog.debug_print(0, TAG, "setWifiPassword()");
        // Without a discovered device there is no sid to address the command to.
        if (CCGlobal.device == null) {
            Toaster.show(this, getResources().getString(R.string.device_offline), false);
            return;
        }
        // WPA密码：8-63位可打印ASCII字符（相机热点为WPA，见SCWiFiSelectActivity.createWpaConfiguration）
        if (pwd.length() < 8 || pwd.length() > 63 || !pwd.matches("[\\x20-\\x7E]+")) {
            Toaster.show(this, getResources().getString(R.string.wifi_pwd_rule), false);
            return;
        }
        // Created once and reused for later attempts.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.confirm_dialog);
        }
        loadingDialog.show();
        loadingDialog.setContent(getResources().getString(R.string.wifi_pwd_setting));
        loadingDialog.setLoading(true);
        // The command is queued on handler rather than sent here. Message 0 carries the session
        // id, the command number, the payload and the fixed payload size from AW_cdr_wifi_pwd.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        // The rule above admits only ASCII, so the UTF-8 bytes match the characters one to one: a
        // 63-character password is 63 bytes.
        msg.obj = new IOCtrlMessage(CCGlobal.device.getSid(), CMD_SET_WIFI_PWD,
                UNIOCtrlDefs.AW_cdr_wifi_pwd.combindContent(pwd.getBytes(StandardCharsets.UTF_8)),
                UNIOCtrlDefs.AW_cdr_wifi_pwd.getTotalSize());
        handler.sendMessage(msg);
    }

    final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** SDK线程：设置成功发消息1，失败提示 */
    @Override
    public void handleUNToolCallback(IOCtrlReturnMsg rtnMsg) {
        UNLog.debug_print(0, TAG, "handleUNToolCallback() type = " + rtnMsg.getIOCTRLType());
        // Only replies of type 41027 (41026 + 1) concern this screen; all other traffic reaching
        // the single listener is ignored.
        if (rtnMsg.getIOCTRLType() != CMD_SET_WIFI_PWD + 1) {
            return;
        }
        // A value of 0 in the reply means success.
        if (new UNIOCtrlDefs.AW_cdr_cmd_resp(rtnMsg.getData()).value == 0) {
            handler.sendEmptyMessage(1);
        } else {
            // Posted to handler so that dismissing the dialog and showing the toast do not run on
            // the SDK thread that delivered the reply.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    Toaster.show(SCWiFiPwdSetActivity.this,
                            getResources().getString(R.string.set_fail), false);
                }
            });
        }
    }
}
