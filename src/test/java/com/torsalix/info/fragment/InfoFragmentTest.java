/*
 * Robolectric tests for the news tab. Each test runs against a started stub backend. The first
 * test builds the main activity, switches to the news tab and waits for the list to fill from the
 * stub server's articles. It checks the newest row's title, view count, relative time, tags and
 * image, then taps the row and checks the detail screen's intent and the server's click count. The
 * second test checks that a 24-hour time string survives a parse and format round trip.
 */
package com.torsalix.info.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalix.info.Backend;
import com.torsalix.info.R;
import com.torsalix.info.activity.InfoDetailActivity;
import com.torsalix.info.activity.MainActivity;
import com.torsalix.info.utils.DateUtil;
import com.torsalix.info.widget.LineBreakLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;
import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The news tab. */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test here works against a started backend.
        Backend.start();
    }

    @Test
    public void newsTabListsArticlesAndTapCountsTheClickAndOpensTheArticle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_info).performClick();
        // A one-element array lets the lambda below store the view it found, since a lambda may
        // only capture effectively final locals.
        ListView[] list = new ListView[1];
        // Polls until the list exists and has at least one row, because the rows appear only after
        // the tab's load answers.
        Backend.waitFor(() -> (list[0] = main.findViewById(R.id.info_listview)) != null && list[0].getChildCount() > 0);

        // the newest article first (ago 120 minutes)
        View row = list[0].getChildAt(0);
        // The count is read before the tap, so the last assertion can check that it rose by
        // exactly one.
        int clicks = clicks(505);
        assertEquals("如何识别常见的数字资产诈骗", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("浏览量: " + clicks, ((TextView) row.findViewById(R.id.tv_reading_volume)).getText().toString());
        // The article is 120 minutes old, so the relative time is given in whole hours.
        assertEquals("2小时前", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        LineBreakLayout tags = row.findViewById(R.id.item_lineBreakLayout);
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals(2, tags.getChildCount());
        ImageView image = row.findViewById(R.id.img_info);
        // The image arrives separately from the text, so its drawable is awaited rather than
        // asserted at once.
        Backend.waitFor(() -> image.getDrawable() != null);

        row.findViewById(R.id.item).performClick();
        Intent[] next = new Intent[1];
        // Waits for the tap to start an activity and keeps the intent it started with.
        Backend.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(InfoDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("505", next[0].getStringExtra("id"));
        assertEquals("/newscloud/2024/06/scam.png", next[0].getStringExtra("img"));
        assertEquals(clicks + 1, clicks(505));
    }

    /**
     * Looks up an article's click count in the stub server's data by content id. An id that is not
     * present fails the test instead of returning a default.
     */
    private static int clicks(int id) {
        for (Data.Article article : Server.data.articles) {
            if (article.content_id == id) {
                return article.click_num;
            }
        }
        throw new AssertionError("no article " + id);
    }

    /** News times are on the server's 24-hour clock: 12:30 is not read as 00:30. */
    @Test
    public void newsTimesReadOnTheTwentyFourHourClock() {
        // Parsing with the 24-hour parser and formatting back must give the same string, so hour
        // 12 stays 12.
        assertEquals("2024-06-01 12:30:00", DateUtil.formatDateTime(DateUtil.parseDateTime24h("2024-06-01 12:30:00")));
    }
}
