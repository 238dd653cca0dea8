/*
 * Shows a short text, "+1" in red unless changed, in a transparent, untouchable pop-up window
 * placed just above an anchor view, then animates it up while fading it out and dismisses the
 * window when the animation ends. The setters only change the inner TextView, so they take effect
 * on the next show. show() may be called again while a pop-up is still rising: it cancels the
 * running animation, dismisses the window, resets the text's position and alpha, and starts over.
 */
package com.torsalix.info.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The "+1" pop-up: a short text over the tapped view that floats up and fades out.
 */
public class GoodView extends PopupWindow {
    private static final int DURATION = 800;
    private final TextView textView;
    /**
     * The rise height in pixels, 60dp scaled by screen density (density 2 gives 120 px); show()
     * adds it to the window height so the text has room to rise inside the window.
     */
    private final int distance;

    public GoodView(Context context) {
        super(context);
        distance = (int) (60 * context.getResources().getDisplayMetrics().density);
        textView = new TextView(context);
        // Bottom gravity keeps the text at the bottom of the taller window, so it starts just
        // above the anchor and rises into the extra space.
        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        textView.setIncludeFontPadding(false);
        textView.setTextColor(Color.RED);
        textView.setText("+1");
        setContentView(textView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(false);
        // With clipping off, the window may extend past the screen edge, for instance over an
        // anchor near the top.
        setClippingEnabled(false);
    }

    public void setTextSize(int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * @param color a colour value, not a resource id
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Shows the text just above the anchor, centred, then lets it rise by 60dp and fade out.
     */
    public void show(View anchor) {
        // An end action added by withEndAction runs only when the animation ends normally, so
        // cancelling here stops the previous run's dismiss() from closing the pop-up shown below.
        textView.animate().cancel();
        if (isShowing()) {
            dismiss();
        }
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = textView.getMeasuredWidth();
        int height = textView.getMeasuredHeight() + distance;
        setWidth(width);
        setHeight(height);
        // Translation and alpha still hold the values a cancelled animation left behind, so they
        // are reset before showing.
        textView.setTranslationY(0);
        textView.setAlpha(1);
        // The x offset centres the window over the anchor (anchor 100 px and window 40 px wide
        // gives 30). showAsDropDown places the window below the anchor, so moving it up by the
        // anchor's height and then by its own height puts its bottom edge on the anchor's top
        // edge.
        showAsDropDown(anchor, (anchor.getWidth() - width) / 2, -anchor.getHeight() - height);
        textView.animate().translationY(-distance).alpha(0).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }).start();
    }
}
