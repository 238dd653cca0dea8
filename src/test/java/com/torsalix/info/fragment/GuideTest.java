/*
 * Robolectric tests for the guide tab and the GuideActivity pages it opens. The first test taps
 * each of the eight topic rows and checks that the opened page's title and row count match TOPICS
 * and ROWS at the same index. The second test opens pages directly with a "type" extra and checks
 * how each kind of row is styled: a bold head, a fully bold row, a row with an image, or plain
 * 15sp text. row() scrolls a position to the top before reading it, and bold() reports the first
 * bold span's range.
 */
package com.torsalix.info.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalix.info.Backend;
import com.torsalix.info.R;
import com.torsalix.info.activity.GuideActivity;
import com.torsalix.info.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * Topic titles in list order; the list shows them with a "n、" prefix.
     */
    private static final String[] TOPICS = {"先了解一下币圈专业名词的含义吧", "对现有币种做一些简单了解",
            "如何简单判断一个币种是否可靠", "教你迅速看懂K线", "数字资产交易须知", "新人如何买入数字资产",
            "如何跨平台联合交易", "教你无风险套利搬砖"};
    /**
     * Row count of each topic's page, at the same index as TOPICS.
     */
    private static final int[] ROWS = {26, 7, 1, 15, 10, 2, 11, 12};

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void eachOfTheEightTopicsOpensItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_guide).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ListView topics = main.findViewById(R.id.guide_RecyclerView);
        assertEquals(8, topics.getAdapter().getCount());
        for (int n = 0; n < 8; n++) {
            TextView topic = row(topics, n).findViewById(R.id.tv_Item_Guide);
            // Labels are numbered from 1: index 0 shows "1、先了解一下币圈专业名词的含义吧".
            assertEquals((n + 1) + "、" + TOPICS[n], topic.getText().toString());
            topic.performClick();
            // The click's own intent is used to build the page, so the page gets the extras the
            // list put in.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
            GuideActivity page = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
            assertEquals(TOPICS[n], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(ROWS[n], ((ListView) page.findViewById(R.id.guide_RecyclerView)).getAdapter().getCount());
        }
    }

    @Test
    public void rowsAreStyledByTheirStatus() {
        GuideActivity kLine = page(3);
        ListView list = kLine.findViewById(R.id.guide_RecyclerView);
        // 0: bold head up to "：", no image
        View head = row(list, 1);
        // The bold head covers "1、阳线：", which is five characters, so the span is [0, 5].
        assertArrayEquals(new int[]{0, "1、阳线：".length()}, bold(head));
        assertEquals(View.GONE, head.findViewById(R.id.item_img_guide).getVisibility());
        // 3 and 4: bold head (none without "：") and the guide1/guide2 image, 0.8 of the screen width
        int size = (int) (kLine.getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        int[] images = {R.mipmap.guide1, R.mipmap.guide2};
        for (int i = 0; i < 2; i++) {
            View withImage = row(list, 4 + i);
            // Row 4 has a colon and a bold head of [0, 5]; row 5 has none and returns null.
            assertArrayEquals(i == 0 ? new int[]{0, "4、影线：".length()} : null, bold(withImage));
            ImageView image = withImage.findViewById(R.id.item_img_guide);
            assertEquals(View.VISIBLE, image.getVisibility());
            // The shadow drawable records the resource it was loaded from, which shows which image
            // was set.
            assertEquals(images[i], shadowOf(image.getBackground()).getCreatedFromResId());
            assertEquals(size, image.getLayoutParams().width);
            assertEquals(size, image.getLayoutParams().height);
        }
        // 2: the whole row bold
        View whole = row(page(4).findViewById(R.id.guide_RecyclerView), 0);
        // The span includes the trailing newline: 14 characters plus "\n", so [0, 15].
        assertArrayEquals(new int[]{0, "数字资产的交易时间及涨跌限制\n".length()}, bold(whole));
        // 1: plain 15sp
        View plainRow = row(page(5).findViewById(R.id.guide_RecyclerView), 0);
        assertNull(bold(plainRow));
        TextView plain = plainRow.findViewById(R.id.tv_Activity_Guide);
        // 15sp converted to pixels with the page's display metrics, compared within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                plain.getResources().getDisplayMetrics()), plain.getTextSize(), 0.01f);
    }

    private static GuideActivity page(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }

    /** Scrolls the row to the top of the list, as the user would, and returns it. */
    private static View row(ListView list, int position) {
        // setSelection puts the row at the top; near the end of a short list it cannot, so the
        // child index below may be above 0.
        list.setSelection(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Child index is the position minus the first visible position, because only bound rows
        // are children.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Start and end of the bold span over the row's text, or null if none. */
    private static int[] bold(View row) {
        CharSequence text = ((TextView) row.findViewById(R.id.tv_Activity_Guide)).getText();
        // Text without spans is not Spanned and has no bold part, so it falls through to null.
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            for (StyleSpan span : spanned.getSpans(0, text.length(), StyleSpan.class)) {
                // Only the first bold StyleSpan is reported; italic or other style spans are
                // skipped.
                if (span.getStyle() == Typeface.BOLD) {
                    return new int[]{spanned.getSpanStart(span), spanned.getSpanEnd(span)};
                }
            }
        }
        return null;
    }
}
