/*
 * Bottom-anchored dialog that shows either a spinning loading image with the cancel button hidden,
 * or a tick with the button shown. onCreate inflates the layout, finds the views and sizes the
 * window, so setLoading, setContent and setCancelClickListener only work once the dialog has been
 * shown. The animation field is shared with LoadingDialogStopAnimationListener, which cancels it
 * when the dialog is cancelled.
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
 * 可切换显示加载动画和一个对号（表示完成）的dialog，加载时隐藏cancel按钮
 */
public class LoadingDialog extends Dialog {
	/**
	 * Kept for loading the drawables and the animation in setLoading.
	 */
	private Context context;
	private Button cancelButton;
	/**
	 * Stops the loading animation whenever the dialog is cancelled, by the cancel button or
	 * otherwise.
	 */
	private DialogInterface.OnCancelListener cancelListener = new LoadingDialogStopAnimationListener(this);
	private ImageView loadingImage;
	/**
	 * Package-private so the cancel listener in the same package can read it; it is null until
	 * setLoading(true) runs.
	 */
	Animation animation;
	private TextView contentText;
	
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param theme Dialog主题
	 */
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the views exist. It only reads the animation field.
		setOnCancelListener(cancelListener);
		initView();
	}

	private void initView() {
		setContentView(R.layout.confirm_loading_dialog);
		
		cancelButton = (Button) findViewById(R.id.cancel);
		// This default cancel action also triggers cancelListener. setCancelClickListener replaces
		// it, and a replacement that never calls cancel() skips that listener.
		cancelButton.setOnClickListener(new LoadingDialogCancelListener(this));
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		contentText = (TextView) findViewById(R.id.content);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The width comes from CCGlobal.WIDTH_PORTRAIT; the height is not changed here.
		lp.width = CCGlobal.WIDTH_PORTRAIT;
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		this.onWindowAttributesChanged(lp);
	}
	
	/**
	 * 设置当前显示加载动画还是显示一个对号
	 * @param loading true-显示加载动画, false-显示一个对号
	 */
	public void setLoading(boolean loading) {
		// Needs onCreate to have run. Each true call loads a new Animation into the field, so only
		// the latest one is stopped on cancel. The cancel button is hidden while loading.
		if (loading) {
			loadingImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.confirm_loading));
			animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
			loadingImage.startAnimation(animation);
			cancelButton.setVisibility(View.GONE);
		} else {
			// The animation is detached and cancelled before the tick is swapped in, so the tick
			// shows without it.
			loadingImage.setAnimation(null);
			// Only a started animation is cancelled; with no earlier setLoading(true) the field is
			// null and this step is skipped.
			if (animation != null && animation.hasStarted()) {
				animation.cancel();
			}
			loadingImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tick));
			cancelButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置TextView显示的文本
	 * @param content 要显示的文本
	 */
	public void setContent(String content) {
		// Like setLoading, this throws a NullPointerException if called before onCreate, because
		// contentText is still null then.
		contentText.setText(content);
	}
	
	/**
	 * 设置取消按钮的点击监听事件
	 * @param l 要设置的监听事件
	 */
	public void setCancelClickListener(View.OnClickListener l) {
		cancelButton.setOnClickListener(l);
	}
}
