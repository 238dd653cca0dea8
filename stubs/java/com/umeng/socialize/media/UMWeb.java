package com.umeng.socialize.media;

/**
 * Stand-in for Umeng share (com.umeng.socialize): a web page to share, its link, title, description
 * and thumbnail.
 */
public class UMWeb {

    public final String url;
    public String title;
    public String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
