/*
 * Arranges child views in rows from left to right with a gap of `space` pixels between labels and
 * between rows, starting a new row when the next child would pass the right padding edge.
 * onMeasure and onLayout apply the same wrapping rule to the same children, skipping GONE ones, so
 * the size measured matches the rows laid out. setTags fills the layout with labels built by
 * createLabel, which subclasses override to change how a label looks.
 */
package com.torsalix.info.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tag labels laid out left to right, wrapping onto a new line when a label does not fit.
 */
public class LineBreakLayout extends ViewGroup {
    /**
     * One gap in pixels (6dp, rounded by dp()), used both between labels on a row and between
     * rows.
     */
    private final int space;

    public LineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        space = dp(6);
    }

    /**
     * Shows one label per tag; add true appends them to the labels already shown, false replaces
     * those.
     */
    public void setTags(List<String> tags, boolean add) {
        if (!add) {
            // Replacing drops every child, including views not added by setTags.
            removeAllViews();
        }
        for (String tag : tags) {
            addView(createLabel(tag));
        }
    }

    /**
     * One small grey outlined label.
     */
    protected TextView createLabel(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        label.setTextColor(0xff999999);
        label.setPadding(dp(5), dp(1), dp(5), dp(1));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(2));
        // The stroke width of 1 is in pixels, not dp, so the outline stays one pixel thick at any
        // density.
        background.setStroke(1, 0xffcccccc);
        label.setBackground(background);
        return label;
    }

    protected int dp(int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 5dp at density 1.5 is 7.5, which
        // becomes 8.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width there is no limit, so no child wraps and all children go on
        // one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild takes this view's padding into account and gives each child its own
            // size within the parent's specs.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int width = child.getMeasuredWidth();
            // A row wraps only when it already holds a child, so a child wider than maxWidth goes
            // alone on its own row instead of leaving an empty one. Example: maxWidth 200, row
            // 150, space 9, child 50 gives 209, so the child starts a new row.
            if (lineWidth > 0 && !unbounded && lineWidth + space + width > maxWidth) {
                widest = Math.max(widest, lineWidth);
                height += lineHeight + space;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? space : 0) + width;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The loop only closes a row when it wraps, so the last row is added here; with no visible
        // children both sizes are just the padding.
        widest = Math.max(widest, lineWidth);
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // x already includes the gap after the previous child, so this test is the same as the
            // one in onMeasure. The final width is never less than the widest row measured, so no
            // row wraps that did not wrap there.
            if (x > getPaddingLeft() && x + width > right) {
                x = getPaddingLeft();
                y += lineHeight + space;
                lineHeight = 0;
            }
            child.layout(x, y, x + width, y + height);
            x += width + space;
            lineHeight = Math.max(lineHeight, height);
        }
    }
}
