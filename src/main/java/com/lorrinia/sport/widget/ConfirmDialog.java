/*
 * Shows a confirmation dialog pinned to the bottom centre of its window, with one line of text and
 * cancel and confirm buttons. The layout is inflated and its views looked up in onCreate, so
 * setContent and the listener setters work only once the dialog has been created, for example
 * after show(). The cancel button starts out cancelling the dialog through
 * ConfirmDialogCancelListener, and setCancelClickListener replaces that handler.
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
 * 确认操作的dialog，有两个button和一个textview
 */
public class ConfirmDialog extends Dialog {
	private Context context;
	private Button cancelButton;
	private Button confirmButton;
	private TextView contentText;

	/**
	 * 构造方法
	 * @param context 上下文
	 * @param theme Dialog主题
	 */
	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * The width from CCGlobal.WIDTH_PORTRAIT is written into the window's attribute object, which
	 * is then handed to onWindowAttributesChanged so the dialog picks it up.
	 */
	private void initView() {
		setContentView(R.layout.confirm_dialog);
		
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new ConfirmDialogCancelListener(this));
		confirmButton = (Button) findViewById(R.id.confirm);
		contentText = (TextView) findViewById(R.id.content);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = CCGlobal.WIDTH_PORTRAIT;
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		this.onWindowAttributesChanged(lp);
	}
	
	/**
	 * 设置TextView显示的文本
	 * @param content 要显示的文本
	 */
	public void setContent(String content) {
		contentText.setText(content);
	}
	
	/**
	 * 设置confirm按钮被点击的点击事件
	 * @param l 监听事件
	 */
	public void setConfirmClickListener(View.OnClickListener l) {
		confirmButton.setOnClickListener(l);
	}
	
	/**
	 * 设置取消按钮被点击的点击监听事件
	 * @param l 监听事件
	 */
	public void setCancelClickListener(View.OnClickListener l) {
		cancelButton.setOnClickListener(l);
	}
}
