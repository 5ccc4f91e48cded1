/*
 * Stand-in for the social sign-in SDK (Umeng socialize): not the real SDK. See UMShareAPI.
 */
package com.umeng.socialize.bean;

/**
 * The sign-in platforms the app offers.
 */
public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA
}
