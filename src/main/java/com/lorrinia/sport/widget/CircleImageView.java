/*
 * Clips the ImageView's drawing to a circle before the normal image drawing runs, then restores
 * the canvas.
 */
package com.lorrinia.sport.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片裁成以视图中心为圆心、以短边一半为半径的圆来绘制。
 */
public class CircleImageView extends ImageView {
    private final Path clipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clipPath.reset();
        // The radius is half the shorter side: a 200x100 view gives centre (100, 50) and radius
        // 50.
        clipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring to the saved count lifts the clip for anything drawn after this view.
        canvas.restoreToCount(saved);
    }
}
