/*
 * Shows a panel of four image buttons (news, seseau, rotate and setting), whose click handlers
 * come only from the four setters. The window is moved by fixed offsets rather than given a
 * gravity or a size. The buttons are found in onCreate, so the setters must run after the dialog
 * is created, e.g. after show().
 */
package com.lorrinia.sport.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorrinia.sport.R;

/**
 * 视频选项Dialog，主要有<br>
 * 新闻<br>
 * 同屏<br>
 * 旋转<br>
 * 设置<br>
 */
public class VideoLanOptDialog extends Dialog {
	@SuppressWarnings("unused")
	private static final String TAG = "SCVideoLanOptDialog";
	
	private Context context;
	private ImageView newsButton;
	private ImageView seseauButton;
	private ImageView rotateButton;
	private ImageView settingButton;

	public VideoLanOptDialog(Context context) {
		super(context);
		this.context = context;
	}

	public VideoLanOptDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {		
		setContentView(R.layout.video_lanopt_two);
		
		newsButton = (ImageView) findViewById(R.id.dialog_news_rb);
		rotateButton = (ImageView) findViewById(R.id.dialog_rotate);
		seseauButton = (ImageView) findViewById(R.id.dialog_seseau_rb);
		settingButton = (ImageView) findViewById(R.id.dialog_setting);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		int w = d.getWidth();
		int h = d.getHeight();
		// The x offset is minus half the display width, e.g. -360 on a 720-pixel-wide display, and
		// y is a fixed 80. Both go into the window's attributes and are applied through
		// onWindowAttributesChanged.
		lp.x = -(w/2);
		lp.y = 80;
		this.onWindowAttributesChanged(lp);
	}
	
	/**
	 * 绑定新闻点击事件
	 * @param l 监听事件
	 */
	public void setNewsClickListener(View.OnClickListener l) {
		newsButton.setOnClickListener(l);
	}
	
	/**
	 * 绑定旋转点击事件
	 * @param l 监听事件
	 */
	public void setRotateClickListener(View.OnClickListener l) {
		rotateButton.setOnClickListener(l);
	}
	
	/**
	 * 绑定同屏点击事件
	 * @param l 监听事件
	 */
	public void setSeseauClickListener(View.OnClickListener l) {
		seseauButton.setOnClickListener(l);
	}
	
	/**
	 * 绑定设置点击事件
	 * @param l 监听事件
	 */
	public void setSettingClickListener(View.OnClickListener l) {
		settingButton.setOnClickListener(l);
	}
}
