/*
 * Splash screen that shows activity_begin and, about two seconds later, opens MainActivity.
 * onCreate queues empty message 0 to BeginActivityHandler with a 2000 ms delay, and
 * goToNextActivity performs the hand-off. onDestroy removes message 0, so a splash left early
 * never opens the main screen.
 */
package com.lorrinia.sport.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorrinia.sport.R;
import com.meltelin.un.tool.util.UNLog;

/**
 * 启动页，约2秒后进入主界面
 */
public class SCBeginActivity extends Activity {
    private static final String TAG = "SCBeginActivity";

    Handler handler = new BeginActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin);
        // The delay is the only timing source; removing message 0 in onDestroy is what cancels it.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    protected void onDestroy() {
        // 启动页提前退出（返回键）时不再进入主界面
        handler.removeMessages(0);
        super.onDestroy();
    }

    /** 进入主界面 */
    final void goToNextActivity() {
        UNLog.debug_print(0, TAG, "goToNextActivity()");
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here removes the splash from the back stack, so back from MainActivity does
        // not return to it.
        finish();
    }
}
