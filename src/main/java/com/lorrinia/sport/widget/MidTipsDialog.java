/*
 * Shows a centred prompt with a title line and cancel and confirm buttons, whose texts and click
 * handlers the caller sets. The views exist only after onCreate, so every setter must run after
 * the dialog is created, e.g. after show(). The cancel button cancels the dialog through
 * MidTipsDialogClickListener until setCancelClickListener replaces that handler.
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
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.meltelin.un.tool.util.CCGlobal;

/**
 * 显示提示信息的dialog，有两个Button和一个TextView，TextView显示提示文字
 */
public class MidTipsDialog extends Dialog {
	private Context context;
	private Button cancelButton;
	private Button confirmButton;
	private TextView titleText;
	
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param theme Dialog theme
	 */
	public MidTipsDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.midtips2_dialog);
		
		cancelButton = (Button) findViewById(R.id.midtips_cancel);
		cancelButton.setOnClickListener(new MidTipsDialogClickListener(this));
		confirmButton = (Button) findViewById(R.id.midtips_confirm);
		titleText = (TextView) findViewById(R.id.midtips_title);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = CCGlobal.WIDTH_PORTRAIT;
		dialogWindow.setGravity(Gravity.CENTER);
		this.onWindowAttributesChanged(lp);
	}
	
	/**
	 * 设置标题TextView的文本
	 * @param title 要设置的文本
	 */
	public void setTitle(String title) {
		// This takes a String, so it overloads Dialog.setTitle(CharSequence) rather than
		// overriding it. A String argument lands here and fills the layout's title view, while a
		// CharSequence argument still goes to Dialog's own window title.
		titleText.setText(title);		
	}
	
	/**
	 * 设置确认Button的文字
	 * @param text 要设置的文本
	 */
	public void setConfirmText(String text) {
		confirmButton.setText(text);
	}

	/**
	 * 设置取消Button的文字
	 * @param text 要设置的文字
	 */
	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	/**
	 * 设置取消Button的点击监听事件
	 * @param l 要设置的点击监听事件
	 */
	public void setCancelClickListener(View.OnClickListener l) {
		cancelButton.setOnClickListener(l);
	}

	/**
	 * 设置确认Button的点击监听事件
	 * @param l 要设置的点击监听事件
	 */
	public void setConfirmClickListener(View.OnClickListener l){
		confirmButton.setOnClickListener(l);
	}
}
