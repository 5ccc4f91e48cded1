/*
 * Shows the login screen with three platform icons. Each tap asks UMShareAPI to authorize with
 * that platform and fetch the user's profile, and the outcome goes to a LoginAuthListener built
 * with this activity. The platform login runs outside this screen, so onActivityResult passes its
 * result on to UMShareAPI for the library to finish the flow.
 */
package com.lorrinia.sport.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageView;

import com.lorrinia.sport.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 登录页面
 */

public class LandingActivity extends Activity implements View.OnClickListener
{
    //控件
    private ImageView qqImage;      // qq 登录
    private ImageView wxImage;      // wx 登录
    private ImageView weiboImage;       // 微博 登录

    private String nickname = "";       // 用户名
    private String avatarUrl = "";      // 头像地址
    private String openId = "";         // id
    private String accessToken = "";    // 授权值
    private String platformName = "QQ";

    @Override
    protected void onCreate (@android.support.annotation.Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        initViews();
    }

    private void initViews ()
    {
        qqImage = (ImageView) findViewById(R.id.qq_landing);
        wxImage = (ImageView) findViewById(R.id.wx_landing);
        weiboImage = (ImageView) findViewById(R.id.wb_landing);

        qqImage.setOnClickListener(this);
        wxImage.setOnClickListener(this);
        weiboImage.setOnClickListener(this);
    }

    @Override
    public void onClick (View v)
    {
        switch (v.getId()){
            case R.id.qq_landing:
                loginWithPlatform(SHARE_MEDIA.QQ);
                break;
            case R.id.wx_landing:
                loginWithPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.wb_landing:
                loginWithPlatform(SHARE_MEDIA.SINA);
                break;
            default :
                break;
        }
    }

    /**
     * 授权。如果授权成功，则获取用户信息
     * @param platform
     */
    private void loginWithPlatform (SHARE_MEDIA platform)
    {
        // getPlatformInfo authorizes and reads the profile in one call; LandingActivity.this is
        // the activity that the platform screen returns to.
        UMShareAPI.get(this).getPlatformInfo(LandingActivity.this, platform,
                new LoginAuthListener(LandingActivity.this));
    }

    @Override
    public void onSaveInstanceState (Bundle outState, PersistableBundle outPersistentState)
    {
        // Only calls through to the default behaviour for the persistable variant of state saving.
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The super call runs first, then the request code, result code and data are passed
        // unchanged to the library so it can finish the pending platform authorization.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

}
