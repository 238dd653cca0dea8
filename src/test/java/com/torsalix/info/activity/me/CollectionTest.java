/*
 * Tests the collections screen against the stub server. Collections and a like are seeded through
 * the API, then CollectionActivity is opened. The list shows a date tag row above each headline,
 * newest first. Uncollecting from a row updates the server, the adapter and the activity's own
 * list, until the empty view appears. Back returns to the main screen's Me tab. A second test
 * covers an account with no collections.
 */
package com.torsalix.info.activity.me;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalix.info.Backend;
import com.torsalix.info.R;
import com.torsalix.info.activity.MainActivity;
import com.torsalix.info.adapter.ListViewAdapter;
import com.torsalix.info.model.InfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.torsalix.info.activity.me.MeTest.api;
import static com.torsalix.info.activity.me.MeTest.signUp;
import static com.torsalix.info.activity.me.MeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Collections. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void collectedHeadlinesShowAndUncollectRemovesThem() throws IOException {
        String auth = signUp("13900000025") + ":x";
        // 1036 is minutes old, 1001 six days old: two date rows
        api("POST", "api/v1/user/collection", "type=1&action=1&id=1001", auth);
        api("POST", "api/v1/user/collection", "type=1&action=1&id=1036", auth);
        // A like with action 2 on 1036, sent without auth, so the row has a count to show.
        api("POST", "api/v1/user/like", "type=1&action=2&id=1036", null);
        // The expected count is read back from the server rather than hard-coded, so the test does
        // not depend on the stub's starting value.
        Matcher likes = Pattern.compile("\"positive\":(\\d+)").matcher(api("GET", "api/v1/user/like?type=1&from=1036&end=1036", null, null));
        assertTrue(likes.find());

        CollectionActivity a = open();
        ListView list = a.findViewById(R.id.listview);
        // Four rows in order: tag, 1036, tag, 1001, since the newer headline comes first.
        Backend.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 4);
        ListViewAdapter adapter = (ListViewAdapter) list.getAdapter();
        assertTrue(row(adapter, 0).isTag() && row(adapter, 2).isTag());
        assertEquals("1036", row(adapter, 1).getId());
        assertEquals("1001", row(adapter, 3).getId());
        // Row 1's tv_good must show the server's positive count.
        assertEquals(likes.group(1), ((TextView) list.getChildAt(1).findViewById(R.id.tv_good)).getText().toString());

        // The current list object is kept so the reload can later be detected as a replacement.
        List<?> shown = ReflectionHelpers.getField(a, "infoList");
        list.getChildAt(3).findViewById(R.id.ll_collection).performClick();
        // Removing 1001 drops both its row and its date tag, so four rows become two.
        Backend.waitFor(() -> adapter.getCount() == 2 && list.getChildCount() == 2);
        assertEquals("1036", row(adapter, 1).getId());
        assertFalse(api("GET", "api/v1/user/collection?type=1", null, auth).contains("1001"));
        // the reload after the reply gives the activity's list (read by the floating header) to the adapter
        Backend.waitFor(() -> ReflectionHelpers.getField(a, "infoList") != shown && !((List<?>) ReflectionHelpers.getField(a, "infoList")).isEmpty());
        // assertSame proves the adapter holds the activity's own objects, not copies.
        List<?> reloaded = ReflectionHelpers.getField(a, "infoList");
        assertEquals(2, reloaded.size());
        assertEquals(2, adapter.getCount());
        assertSame(reloaded.get(1), row(adapter, 1));

        // Uncollecting the last headline leaves nothing, so the empty view must appear.
        list.getChildAt(1).findViewById(R.id.ll_collection).performClick();
        View empty = a.findViewById(R.id.bg_kong);
        Backend.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertFalse(api("GET", "api/v1/user/collection?type=1", null, auth).contains("1036"));

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Index 1 selects the Me tab on the main screen, as LaunchTest shows.
        assertEquals(1, main.getBundleExtra("nameBundle").getInt("index"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void noCollectionsShowsEmptyView() throws IOException {
        signUp("13900000026");
        CollectionActivity a = open();
        Backend.waitFor(() -> a.findViewById(R.id.bg_kong).getVisibility() == View.VISIBLE);
        // The loading spinner must be gone once the empty view is up.
        assertEquals(View.GONE, a.findViewById(R.id.spin_kit).getVisibility());
    }

    /** As the Me tab opens it. */
    private static CollectionActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class);
        return Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
    }

    private static InfoData row(ListViewAdapter adapter, int position) {
        // Throws ClassCastException for any row that is not an InfoData.
        return (InfoData) adapter.getItem(position);
    }
}
