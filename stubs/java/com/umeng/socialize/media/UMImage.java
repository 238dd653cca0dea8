package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for Umeng share (com.umeng.socialize): an image to share, with its thumbnail and the
 * compression the caller chose.
 */
public class UMImage {

    public enum CompressStyle {
        QUALITY
    }

    public final Bitmap bitmap;
    public CompressStyle compressStyle;
    public Bitmap.CompressFormat compressFormat;
    private UMImage thumb;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
