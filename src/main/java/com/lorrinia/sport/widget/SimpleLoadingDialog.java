/*
 * Shows a centred dialog that switches between a spinning loading image and a tick, with a line of
 * text and a cancel button that appears only in the tick state. setLoading picks the state and
 * setContent sets the text. Both use views found in onCreate, so they need the dialog to be
 * created first. A SimpleLoadingDialogStopAnimationListener is registered as the cancel listener,
 * and the cancel button calls cancel(), which runs that listener.
 */
package com.lorrinia.sport.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.meltelin.un.tool.util.CCGlobal;

/**
 * 可切换显示对号和加载动画的dialog
 */
public class SimpleLoadingDialog extends Dialog {
	private Context context;
	private Button cancelButton;
	/**
	 * Built once per dialog with a reference back to it, and registered in onCreate before the
	 * views are set up.
	 */
	private DialogInterface.OnCancelListener cancelListener = new SimpleLoadingDialogStopAnimationListener(this);
	private ImageView loadingImage;
	Animation animation;
	private TextView contentText;
	
	public SimpleLoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOnCancelListener(cancelListener);
		initView();
	}

	private void initView() {
		setContentView(R.layout.confirm_loading_dialog);
		
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new SimpleLoadingDialogCancelListener(this));
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		contentText = (TextView) findViewById(R.id.content);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = CCGlobal.WIDTH_PORTRAIT;
		dialogWindow.setGravity(Gravity.CENTER);
		this.onWindowAttributesChanged(lp);
	}
	
	/**
	 * 设置显示加载动画或一个对号
	 * @param loading true-显示加载动画, false-显示对号
	 */
	public void setLoading(boolean loading) {
		if (loading) {
			loadingImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.confirm_loading));
			// A new Animation is loaded on every call with true and replaces the one held in the
			// field.
			animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
			loadingImage.startAnimation(animation);
			// While loading, the cancel button is GONE, so it takes no space and cannot be tapped.
			cancelButton.setVisibility(View.GONE);
		} else {
			// The animation is cleared first, so the tick shows without it.
			loadingImage.clearAnimation();
			loadingImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tick));
			cancelButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void setContent(String content) {
		contentText.setText(content);
	}
}
