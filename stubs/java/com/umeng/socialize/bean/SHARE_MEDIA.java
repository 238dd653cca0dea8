package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share (com.umeng.socialize): the share targets the app uses, WeChat friend and
 * WeChat moments.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
