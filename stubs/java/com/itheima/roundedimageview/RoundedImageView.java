package com.itheima.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the itheima copy of RoundedImageView (com.itheima.roundedimageview): the served
 * com.makeramen.roundedimageview.RoundedImageView under this package's name.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
