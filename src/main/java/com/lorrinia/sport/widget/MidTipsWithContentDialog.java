/*
 * Shows a centred prompt with a title, a content line, and cancel and confirm buttons divided by a
 * separator view. setButtonsVisible can drop the confirm button and the separator, leaving cancel
 * as the only button. All views are looked up in onCreate, so every setter needs the dialog to be
 * created first, e.g. after show(). Cancel dismisses the dialog through
 * MidTipsWithContentClickListener unless setCancelClickListener replaces that handler.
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
 * 显示提示信息的dialog，有两个Button和两个TextView，TextView主要显示提示文字，两个Button分别为取消和确定
 */
public class MidTipsWithContentDialog extends Dialog {
	private Context context;
	private Button cancelButton;
	private Button confirmButton;
	private TextView titleText;
	private TextView contentText;
	private View separatorView;
	
	public MidTipsWithContentDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.midtips_dialog);
		
		cancelButton = (Button) findViewById(R.id.midtips_cancel);
		cancelButton.setOnClickListener(new MidTipsWithContentClickListener(this));
		confirmButton = (Button) findViewById(R.id.midtips_confirm);
		titleText = (TextView) findViewById(R.id.midtips_title);
		contentText = (TextView) findViewById(R.id.midtips_content);
		// The separator is a plain View, so it is looked up without a cast.
		separatorView = findViewById(R.id.midtips_sepview);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = CCGlobal.WIDTH_PORTRAIT;
		dialogWindow.setGravity(Gravity.CENTER);
		this.onWindowAttributesChanged(lp);
	}
	
	/**
	 * 设置确认按钮和分割线是否可见
	 * @param show true-显示按钮, false-不显示按钮
	 */
	public void setButtonsVisible(boolean show) {
		// Only the confirm button and the separator change here; the cancel button keeps its
		// visibility in both branches.
		if (show) {
			separatorView.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
		} else {
			separatorView.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置Title TextView显示的内容
	 * @param title 要设置的文本.
	 */
	public void setTitle(String title) {
		// This overloads Dialog.setTitle(CharSequence) rather than overriding it, so only a String
		// argument reaches the layout's title view.
		titleText.setText(title);		
	}
	
	/**
	 * 设置Content TextView显示的内容
	 * @param content 要设置的文本
	 */
	public void setContent(String content) {
		contentText.setText(content);
	}

	/**
	 * 设置取消按钮的点击事件
	 * @param l 点击响应事件
	 */
	public void setCancelClickListener(View.OnClickListener l) {
		cancelButton.setOnClickListener(l);
	}

	/**
	 * 设置确认按钮的点击响应事件
	 * @param l 点击响应事件
	 */
	public void setConfirmClickListener(View.OnClickListener l) {
		confirmButton.setOnClickListener(l);
	}
}
