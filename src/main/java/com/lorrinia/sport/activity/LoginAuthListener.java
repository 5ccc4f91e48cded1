/*
 * Third-party login callback for the landing screen. When authorization completes, it reads the
 * user fields from the returned map and logs them. It then posts a LoginEvent with name, icon URL,
 * gender and uid on the default EventBus, and closes the landing screen. Start, error and cancel
 * are only logged, so the screen stays open when login does not complete.
 */
package com.lorrinia.sport.activity;

import com.lorrinia.sport.model.LoginEvent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

class LoginAuthListener implements UMAuthListener {

    final LandingActivity activity;

    LoginAuthListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        android.util.Log.d("UNVideoViewHelper", "onStart 授权开始");
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

        android.util.Log.d("UNVideoViewHelper", "onComplete 授权完成");

        //获取相关授权信息
        String uid = data.get("uid");
        // Missing keys give null from Map.get, and that null is passed into the log and the event
        // unchanged.
        String openid = data.get("openid");
        String unionid = data.get("unionid");
        String expires_in = data.get("expires_in");
        String name = data.get("name");
        String gender = data.get("gender");
        String iconurl = data.get("iconurl");

        android.util.Log.i("登录", "uid" + uid
                + "`````openid" + openid + unionid
                + "```expires_in" + expires_in + "~~~iconurl" + iconurl);

        //登录完成后关闭登录页面
        org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent(name, iconurl, gender, uid));
        activity.finish();

    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        android.util.Log.d("UNVideoViewHelper", "onError 授权失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        android.util.Log.d("UNVideoViewHelper", "onCancel 授权取消");

    }
}
