/*
 * STAND-IN for the social sign-in SDK (Umeng socialize, a sign-in service through QQ, WeChat and
 * Weibo). It is not the real SDK and talks to no service. It offers only what the app calls
 * (LandingActivity, LoginAuthListener). A sign-in completes with the profile that a run or test
 * has given for that platform through setProfile (keys: uid, openid, unionid, expires_in, name,
 * gender, iconurl); none is built in, and with none given the sign-in is reported as cancelled.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action code reported with a profile request. */
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> profiles =
            new EnumMap<SHARE_MEDIA, Map<String, String>>(SHARE_MEDIA.class);

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Gives the profile that a sign-in with platform completes with; null removes it (the sign-in
     * is then cancelled).
     */
    public static synchronized void setProfile(SHARE_MEDIA platform, Map<String, String> profile) {
        if (profile == null) {
            profiles.remove(platform);
        } else {
            profiles.put(platform, new HashMap<String, String>(profile));
        }
    }

    /**
     * Signs in with platform and reports the result to listener, on the calling thread: onStart,
     * then onComplete with a copy of the given profile, or onCancel when none was given.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> profile;
        synchronized (UMShareAPI.class) {
            Map<String, String> given = profiles.get(platform);
            profile = given == null ? null : new HashMap<String, String>(given);
        }
        listener.onStart(platform);
        if (profile == null) {
            listener.onCancel(platform, ACTION_GET_PROFILE);
        } else {
            listener.onComplete(platform, ACTION_GET_PROFILE, profile);
        }
    }

    /**
     * The real SDK takes the platform app's answer here. This stand-in opens no platform screen
     * (getPlatformInfo answers at once), so no result ever belongs to it and there is nothing to
     * take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
