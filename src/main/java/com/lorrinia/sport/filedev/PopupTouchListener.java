/*
 * Touch interceptor for PhotoFragment's popup window. It only writes a log line under the devuser
 * tag for each event and leaves all handling to the popup.
 */
package com.lorrinia.sport.filedev;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener
        implements View.OnTouchListener {
    final PhotoFragment photoFragment;

    PopupTouchListener(PhotoFragment photofragment) {
        photoFragment = photofragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        Log.i("devuser", "onTouch : ");
        // 返回false不拦截touch事件，PopupWindow才能处理外部点击
        return false;
    }
}
