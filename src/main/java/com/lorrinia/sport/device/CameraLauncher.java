/*
 * Inflates a layout into a new focusable PopupWindow sized to its content and shows it just below
 * an anchor view. Nothing is kept between calls: each launch creates a fresh window, which only an
 * outside touch or the back key closes.
 */
package com.lorrinia.sport.device;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 在按钮下方弹出一个布局（相机菜单）。
 */
public class CameraLauncher {

    /**
     * 把layoutId的布局作为弹出窗口显示在anchor下方；点击窗口外或按返回键关闭
     * @param layoutId 弹出的布局
     * @param anchor 弹出位置所依附的视图
     * @param host 所在的Activity
     */
    public static void launch(int layoutId, View anchor, Activity host) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied; the popup wraps its content.
        View content = LayoutInflater.from(host).inflate(layoutId, null);
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed for outside touches and the back key to dismiss the popup.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
