/*
 * Static view helpers. resetView stops both the legacy Animation and the ViewPropertyAnimator,
 * then puts alpha, scale, translation and rotation back to rest values. highlight dims a view to
 * half opacity and animates it back over 300 ms.
 */
package com.lorrinia.sport.device;

import android.view.View;

/**
 * 视图小工具：复位视图的动画状态，点击时短暂高亮。
 */
public class ViewHelper {
    private static final float HIGHLIGHT_ALPHA = 0.5f;
    private static final long HIGHLIGHT_DURATION = 300;

    /**
     * 停止视图上的动画，并把透明度、缩放、位移和旋转恢复为初始值
     */
    public static void resetView(View view) {
        view.clearAnimation();
        view.animate().cancel();
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setRotation(0f);
    }

    /**
     * 短暂高亮：视图先变暗，再在HIGHLIGHT_DURATION毫秒内恢复
     */
    public static void highlight(View view) {
        // Cancelled first, so a second tap restarts the fade from 0.5 instead of racing an older
        // animation.
        view.animate().cancel();
        view.setAlpha(HIGHLIGHT_ALPHA);
        view.animate().alpha(1f).setDuration(HIGHLIGHT_DURATION);
    }
}
