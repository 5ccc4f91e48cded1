/*
 * Hosts the camera control screen: a three-page ViewPager (live view AppState, files
 * FileDevListener, settings SettingFragment) under a top bar that is shown only on page 0. Camera
 * replies come from UNTool through toolCallback into handleUNToolMessage, which fans each reply
 * out to all three pages, while EventBus ItemState events switch edit mode or orientation mode, or
 * close the screen. Page changes stop or start the preview through the FragmentCallback registered
 * by the file page, and they are refused while AppState's static recording, capturing or syncing
 * flags are set. SCMainFragmentHandler does the timed work: message 0 hides the busy tip and
 * message 1 resets the back-press count.
 */
package com.lorrinia.sport.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lorrinia.sport.R;
import com.lorrinia.sport.device.ConnectionManager;
import com.lorrinia.sport.device.ViewHelper;
import com.lorrinia.sport.filedev.AppState;
import com.lorrinia.sport.filedev.FileDevListener;
import com.lorrinia.sport.filedev.SettingFragment;
import com.lorrinia.sport.model.ItemState;
import com.lorrinia.sport.widget.ConfirmDialog;
import com.lorrinia.sport.widget.PagerFragmentAdapter;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;
import com.meltelin.un.tool.util.UNTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 相机控制主界面：第0页实时画面，第1页文件，第2页设置
 */
public class SCMainFragmentActivity extends FragmentActivity {
    private static final String TAG = "SCMainFragmentActivity";

    View topBar; // 顶栏，只在第0页显示
    ViewPager viewPager;
    View overlayView; // 忙碌提示
    /**
     * Page last accepted by onPageChanged. The pager can show another page for a moment before a
     * blocked change is turned back.
     */
    int currentPage = 0;
    final StatusHelper statusHelper = new StatusHelper();
    ConfirmDialog noticeDialog; // 设备通知对话框
    /**
     * Message 0 hides the busy tip and message 1 clears tapCount. All pending messages are dropped
     * in onDestroy.
     */
    Handler handler = new SCMainFragmentHandler(this);
    int tapCount = 0; // 返回键按下次数，消息1清零
    /** 1 = 竖屏并显示顶栏; 2 = 第0页可横屏全屏 */
    int orientationMode = 1;
    PopupWindow popupWindow;

    private AppState appState;
    private FileDevListener fileDevListener;
    private SettingFragment settingFragment;
    /**
     * Null until the file page registers. Every use is guarded, so early calls such as refresh()
     * in onResume do nothing.
     */
    private FragmentCallback fragmentCallback;
    private boolean editMode; // 文件页是否在编辑模式（来自ItemState）
    private SCMainFragmentOrientationListener orientationListener;
    private ConnectionManager connectionManager;
    /**
     * Bridges the single UNTool listener into this activity. It is registered again on every
     * resume.
     */
    private UNTool.UNToolCallbackListener toolCallback = new SCMainFragmentUNToolCallback(this);

    /** 页面回调，由文件页注册 */
    public interface FragmentCallback {
        void onRefresh();

        void onEditFinished();

        void onStopPreview();

        void onStartPreview();
    }

    public void setFragmentCallback(FragmentCallback callback) {
        this.fragmentCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UNLog.debug_print(0, TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scmain_fragment);

        String ssid = getIntent().getStringExtra("ssid");
        // 离线模式下没有搜索设备，从保存的设备信息中取得
        if (CCGlobal.device == null && CCGlobal.isOffLineMode) {
            CCGlobal.device = CCGlobal.getDeviceFromFileBySSID(ssid);
        }
        UNLog.debug_print(0, TAG, "ssid = " + ssid + " offline = " + CCGlobal.isOffLineMode);

        // 文件列表显示缩略图前初始化ImageLoader
        if (!ImageLoader.getInstance().isInited()) {
            SCShowPhotosActivity.initImageLoader(this);
        }

        topBar = findViewById(R.id.scmain_top_bar);
        overlayView = findViewById(R.id.scmain_overlay);
        findViewById(R.id.scmain_back).setOnClickListener(new SCMainFragmentFinishClickListener(this));
        findViewById(R.id.scmain_refresh).setOnClickListener(new SCMainFragmentRefreshClickListener(this));
        findViewById(R.id.scmain_tab_device).setOnClickListener(new SCMainFragmentDeviceTabClickListener(this));
        findViewById(R.id.scmain_tab_wifi).setOnClickListener(new SCMainFragmentWifiTabClickListener(this));

        Button landscapeButton = new Button(this);
        landscapeButton.setText(R.string.scmain_landscape);
        landscapeButton.setOnClickListener(new SCMainFragmentPopupDismissClickListener(this));
        popupWindow = new PopupWindow(landscapeButton, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background is set so that outside touches and the back key can dismiss this
        // focusable popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.scmain_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAsDropDown(v);
            }
        });

        // List order fixes the page numbers (0 live view, 1 files, 2 settings), which the checks
        // on currentPage == 0 rely on.
        appState = new AppState();
        fileDevListener = new FileDevListener();
        settingFragment = new SettingFragment();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(appState);
        fragments.add(fileDevListener);
        fragments.add(settingFragment);
        viewPager = (ViewPager) findViewById(R.id.scmain_pager);
        // 三页都保持创建，设备应答随时可以送到各页
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });

        orientationListener = new SCMainFragmentOrientationListener(this, this);
        // Enables onItemState; unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        UNLog.debug_print(0, TAG, "onResume");
        super.onResume();
        CCGlobal.sendConnectState(1);
        // 单一回调，其他界面会覆盖，所以每次恢复时重新注册
        UNTool.getInstance().setCallbackListener(toolCallback);
        // 其他界面在前时设备应答不到文件页（如格式化后的刷新），回来时重新刷新
        refresh();
        orientationListener.enable();
        // A new monitor is built on each resume and stopped in onStop, so the camera is probed
        // only while the screen is visible.
        connectionManager = new ConnectionManager(this);
        connectionManager.setConnectStateListener(new SCMainFragmentConnectStateListener(this));
        connectionManager.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
    }

    @Override
    protected void onStop() {
        UNLog.debug_print(0, TAG, "onStop");
        super.onStop();
        connectionManager.stop();
    }

    @Override
    protected void onDestroy() {
        UNLog.debug_print(0, TAG, "onDestroy");
        // Teardown stops EventBus delivery and pending handler messages, and closes the popup and
        // notice dialog so no window outlives the activity.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        popupWindow.dismiss();
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        super.onDestroy();
    }

    /** 页面切换：离开第0页停止预览，回到第0页开始预览；录像、拍照、同步时不允许切换 */
    private void onPageChanged(int position) {
        // Returns early for the page that is already current. This also absorbs the onPageSelected
        // call caused by the revert below.
        if (position == currentPage) {
            return;
        }
        if (AppState.isRecording || AppState.isCapturing || AppState.isSyncing) {
            // While any busy flag is set, the swipe is turned back to the old page and the busy
            // tip is shown instead.
            viewPager.setCurrentItem(currentPage);
            statusHelper.showBusyTip();
            return;
        }
        UNLog.debug_print(0, TAG, "onPageChanged() " + currentPage + " -> " + position);
        if (fragmentCallback != null) {
            // Only moves that touch page 0 matter: 0 to 1 stops the preview, 2 to 0 starts it, and
            // 1 to 2 calls neither.
            if (currentPage == 0) {
                fragmentCallback.onStopPreview();
            } else if (position == 0) {
                fragmentCallback.onStartPreview();
            }
        }
        currentPage = position;
        topBar.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    /** 刷新（文件页） */
    void refresh() {
        UNLog.debug_print(0, TAG, "refresh()");
        if (fragmentCallback != null) {
            fragmentCallback.onRefresh();
        }
    }

    /** 消息0：隐藏忙碌提示 */
    void hideBusyTip() {
        // Resets the fade-in started by showBusyTip before hiding, so the next show starts from
        // full opacity.
        ViewHelper.resetView(overlayView);
        overlayView.setVisibility(View.GONE);
    }

    /** 消息2468：设备通知，确认后刷新 */
    void handleDeviceNotification() {
        UNLog.debug_print(0, TAG, "handleDeviceNotification()");
        // A notification that arrives while the activity is finishing gets no dialog.
        if (isFinishing()) {
            return;
        }
        // One dialog is reused, and its confirm listener is set again on each show.
        if (noticeDialog == null) {
            noticeDialog = new ConfirmDialog(this, R.style.confirm_dialog);
        }
        noticeDialog.show();
        noticeDialog.setContent(getResources().getString(R.string.scmain_device_notice));
        noticeDialog.setConfirmClickListener(new SCMainFragmentDialogClickListener(this));
    }

    /** 弹出菜单：第0页横屏全屏 */
    void handlePopupAction() {
        orientationMode = 2;
    }

    /** 设备应答（SDK线程）：交给各页，各页只处理自己的类型 */
    void handleUNToolMessage(IOCtrlReturnMsg rtnMsg) {
        UNLog.debug_print(0, TAG, "handleUNToolMessage() type = " + rtnMsg.getIOCTRLType());
        if (isFinishing()) {
            return;
        }
        // Every page gets every reply and filters by type. The live view and settings pages
        // receive it as handler messages (5 and 0); the file page receives it through a direct
        // call on the caller's thread.
        appState.uiHandler.obtainMessage(5, rtnMsg).sendToTarget();
        fileDevListener.fileDevFragment.onCtrlReturnMsg(rtnMsg);
        settingFragment.handler.obtainMessage(0, rtnMsg).sendToTarget();
    }

    /**
     * ItemState: selected = 设置界面带结果退出（相机WiFi已关闭、恢复出厂或WiFi密码已改），本界面也退出;
     * position = 开始录像时的屏幕方向模式（1 竖屏）; 其余为文件页编辑模式的状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemState(ItemState state) {
        UNLog.debug_print(0, TAG, "onItemState() selected = " + state.getSelected()
                + " position = " + state.getPosition() + " enabled = " + state.getEnabled());
        // Checked in order: selected wins, then a nonzero position, otherwise only enabled is
        // used. For example, a state with selected false and position 1 sets orientationMode to 1
        // and leaves editMode as it was.
        if (state.getSelected()) {
            finish();
        } else if (state.getPosition() != 0) {
            orientationMode = state.getPosition();
        } else {
            editMode = state.getEnabled();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is consumed by the first matching step: leave edit mode, go to page 0, leave
            // landscape full screen, then the two-press exit.
            if (editMode && fragmentCallback != null) { // 先退出编辑模式
                fragmentCallback.onEditFinished();
            } else if (currentPage != 0) { // 回到实时画面
                viewPager.setCurrentItem(0);
            } else if (orientationMode == 2) { // 退出横屏全屏
                orientationMode = 1;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                topBar.setVisibility(View.VISIBLE);
            } else if (++tapCount < 2) { // 再按一次退出
                Toast.makeText(this, getResources().getString(R.string.scmain_press_again_exit),
                        Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(1, 2000);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 忙碌提示 */
    final class StatusHelper {
        void showBusyTip() {
            ViewHelper.resetView(overlayView);
            overlayView.setVisibility(View.VISIBLE);
            overlayView.startAnimation(AnimationUtils.loadAnimation(SCMainFragmentActivity.this,
                    android.R.anim.fade_in));
            // Removing the pending message 0 restarts the 2000 ms timer. Tips shown at 0 s and at
            // 1.5 s therefore hide at 3.5 s, not at 2 s.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }
}
