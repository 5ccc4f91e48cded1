/*
 * Shows one styled toast at a time. show first moves itself to the main thread when needed, then
 * cancels whatever is showing. It keeps the new toast in a static field so the next show or cancel
 * can remove it.
 */
package com.lorrinia.sport.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinia.sport.R;

/**
 * 自定义样式的Toast：成功和失败两种外观，同一时间只显示一个，新的替换当前的。
 */
public class Toaster {
    /**
     * The toast now on screen, or null. show writes it on the main thread and cancel clears it.
     */
    private static Toast current;

    /**
     * 显示一条提示
     * @param context 上下文
     * @param msg 提示文本
     * @param success true-成功样式, false-失败样式
     */
    public static void show(final Context context, final String msg, final boolean success) {
        // A Toast needs a Looper thread; calls from worker threads (download callbacks) go to the
        // main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(context, msg, success));
            return;
        }
        // Removing the old toast first is what makes a new message replace the current one instead
        // of waiting behind it.
        cancel();
        // The application context keeps the static field from holding on to an activity.
        Context app = context.getApplicationContext();
        TextView view = (TextView) LayoutInflater.from(app).inflate(R.layout.toaster, null);
        view.setText(msg);
        view.setBackgroundResource(success ? R.drawable.toaster_success : R.drawable.toaster_fail);
        // makeText supplies the duration only; its default view is then swapped for the inflated
        // one, which already carries the text and the success or failure background.
        current = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
        current.setView(view);
        current.setGravity(Gravity.CENTER, 0, 0);
        current.show();
    }

    /**
     * 隐藏当前显示的提示
     */
    public static void cancel() {
        if (current != null) {
            current.cancel();
            // Clearing the field makes a second cancel do nothing.
            current = null;
        }
    }
}
