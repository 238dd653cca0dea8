package com.torsalix.info.service;

/**
 * Shared keys and constants for the social-login integrations and for the message screen.
 * WEIBO_SCOPE is null, not an empty string.
 */
public class Constants {

	
    //wechat
    // 微信 appid
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	// qq
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	// weibo
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String WEIBO_SCOPE = null;


	//showMsg
    public static class ShowMsgActivity {
        /**
         * Intent extra keys. The sender and the receiving screen must use these same strings.
         */
        public static final String TITLE_EXTRA_KEY = "showmsg_title";
        public static final String MESSAGE_EXTRA_KEY = "showmsg_message";
        public static final String THUMB_DATA_EXTRA_KEY = "showmsg_thumb_data";
    }
}
