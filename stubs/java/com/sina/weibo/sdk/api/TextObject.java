package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the text part of a Weibo message.
 */
public class TextObject {

    public String text;
    public String title;
    public String actionUrl;
}
