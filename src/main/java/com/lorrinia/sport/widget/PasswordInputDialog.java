/*
 * Bottom-anchored password dialog: onCreate builds the views once, onStart clears the field and
 * the tip on every showing, and the caller then sets the SSID and the confirm action. The confirm
 * button has no listener until setConfirmClickListener is called. checkPassword checks the entered
 * length against the WPA range and shows or hides the tip, and getPassword reads the field.
 */
package com.lorrinia.sport.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

/**
 * 输入相机Wi-Fi密码的dialog：显示SSID、一个密码输入框、取消和确定按钮。
 * The app joins every camera network as WPA (SCWiFiSelectActivity.createWpaConfiguration), so a
 * password must be a WPA passphrase: 8 to 63 characters.
 */
public class PasswordInputDialog extends Dialog {
    private static final String TAG = "PasswordInputDialog";
    /**
     * Both bounds are inclusive: 7 characters are refused, 8 and 63 are accepted, 64 is refused.
     */
    private static final int MIN_LENGTH = 8;
    private static final int MAX_LENGTH = 63;
    private TextView ssidText;
    private EditText passwordEdit;
    private TextView tipText;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * 构造方法
     * @param context 上下文
     * @param theme Dialog主题
     */
    public PasswordInputDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_input_dialog_view);
        ssidText = (TextView) findViewById(R.id.password_input_ssid);
        passwordEdit = (EditText) findViewById(R.id.password_input_edit);
        tipText = (TextView) findViewById(R.id.password_input_tip);
        cancelButton = (Button) findViewById(R.id.password_input_cancel);
        confirmButton = (Button) findViewById(R.id.password_input_confirm);
        // This calls cancel() rather than dismiss(), so any OnCancelListener set by the caller
        // runs.
        cancelButton.setOnClickListener(v -> cancel());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = CCGlobal.WIDTH_PORTRAIT;
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Asks for the soft keyboard to be shown when the dialog window gets focus.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        this.onWindowAttributesChanged(lp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog is reused for other networks: each showing starts with an empty field.
        passwordEdit.setText("");
        tipText.setVisibility(View.GONE);
    }

    /**
     * 设置要连接的Wi-Fi名称，须在show()之后调用
     */
    public void setSsid(String ssid) {
        // Calling this before the first show() throws a NullPointerException, since ssidText is
        // only found in onCreate.
        ssidText.setText(ssid);
    }

    /**
     * 设置确定按钮的点击监听，须在show()之后调用
     */
    public void setConfirmClickListener(View.OnClickListener l) {
        confirmButton.setOnClickListener(l);
    }

    /**
     * 检查输入的密码是否可用作WPA密码（8到63位）；不可用时在对话框中提示
     * @return true-可用
     */
    public boolean checkPassword() {
        // String.length counts UTF-16 units, so "password" gives 8 and passes, while an empty
        // field gives 0 and shows the rule text.
        int length = getPassword().length();
        if (length < MIN_LENGTH || length > MAX_LENGTH) {
            UNLog.debug_print(0, TAG, "checkPassword() refused, length = " + length);
            tipText.setText(getContext().getResources().getString(R.string.password_input_rule));
            tipText.setVisibility(View.VISIBLE);
            return false;
        }
        // Hiding the tip here clears an earlier refusal once the entry is valid.
        tipText.setVisibility(View.GONE);
        return true;
    }

    /**
     * @return 输入的密码
     */
    public String getPassword() {
        return passwordEdit.getText().toString();
    }
}
