/*
 * Shows the about screen: onCreate inflates the layout, and initViews looks up the rows, registers
 * this activity as their click listener and fills in the version text from the package manager
 * through MediaUtils. onClick then dispatches on the clicked view's id. The upgrade, storage and
 * message rows only show a toast. The web row hands a fixed address to the system as an
 * ACTION_VIEW intent, so another app opens it.
 */
package com.lorrinia.sport.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.device.MediaUtils;

/**
 * 关于界面
 */
public class AboutActivity extends Activity implements View.OnClickListener
{
    // 控件
    private LinearLayout updateLayout;          // 设备升级
    private LinearLayout cleanLayout;           // 清理存储
    private LinearLayout messagePullLayout;     // 消息推送
    private LinearLayout ieWebLayout;           // IE网页
    private TextView versionText;               // 版本号码
    private ImageView backImage;                // 后退图标

    @Override
    protected void onCreate (@android.support.annotation.Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initViews must run after setContentView, because findViewById searches the layout
        // inflated there and returns null before it.
        initViews();
    }

    private void initViews ()
    {
        versionText = (TextView) findViewById(R.id.version);
        ieWebLayout = (LinearLayout) findViewById(R.id.ll_ie_web);
        messagePullLayout = (LinearLayout) findViewById(R.id.message_pull);
        cleanLayout = (LinearLayout) findViewById(R.id.ll_clean);
        updateLayout = (LinearLayout) findViewById(R.id.deviec_update);
        backImage = (ImageView) findViewById(R.id.image_back);

        ieWebLayout.setOnClickListener(this);
        messagePullLayout.setOnClickListener(this);
        cleanLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);

        // getVersionName returns its empty starting value when the package lookup throws, so the
        // text is then blank instead of the call failing.
        versionText.setText(MediaUtils.getVersionName(this));
    }


    @Override
    public void onClick (View v)
    {
        // Dispatches on the id of the clicked view; ids not matched by any case reach default and
        // are ignored.
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.deviec_update:
                MediaUtils.showToast(AboutActivity.this ,getResources().getString(R.string.toast_updata));
                break;
            case R.id.ll_clean:
                MediaUtils.showToast(AboutActivity.this ,getResources().getString(R.string.toast_executive));
                break;
            case R.id.message_pull:
                MediaUtils.showToast(AboutActivity.this ,getResources().getString(R.string.toast_executive));
                break;
            case R.id.ll_ie_web:
                Uri uri = Uri.parse("http://www.actioncam.example");
                // An http Uri with ACTION_VIEW lets the system choose a browser; if no app can
                // handle it, startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            default:
                break;
        }
    }
}
