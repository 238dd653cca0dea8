/*
 * Replaces the base layout's outlined labels with larger pill-shaped labels on a light grey fill,
 * using the same flow layout and spacing.
 */
package com.torsalix.info.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The article page's tag labels: the same flow layout, with larger filled labels.
 */
public class LineBreakLayoutList extends LineBreakLayout {

    public LineBreakLayoutList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TextView createLabel(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setTextColor(0xff666666);
        label.setPadding(dp(10), dp(3), dp(10), dp(3));
        GradientDrawable background = new GradientDrawable();
        // A 12dp corner radius on a label about 24dp tall rounds the ends fully; setColor fills
        // the shape and no stroke is drawn.
        background.setCornerRadius(dp(12));
        background.setColor(0xfff2f2f2);
        label.setBackground(background);
        return label;
    }
}
