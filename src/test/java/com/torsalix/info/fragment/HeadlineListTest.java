/*
 * Robolectric tests for the five headline category tabs, run against the stub server's static list
 * Server.data.lives. expected() computes from that list the rows a tab should show, newest id
 * first with a date row before each new day. rows() reads the same shape back from the adapter, so
 * the tests compare the two lists. openTab() and loaded() wait for a tab's fragment to bind.
 * drag() sends touch events for a pull down (refresh) or a pull up (load more). pollTimer() and
 * field() reach the fragment's private poll task, timer and lists through reflection. Tests that
 * replace the lives or make paths unreachable restore them in finally, since the other test
 * classes compare against the same data.
 */
package com.torsalix.info.fragment;

import android.content.Intent;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalix.info.Backend;
import com.torsalix.info.R;
import com.torsalix.info.activity.MainActivity;
import com.torsalix.info.base.MyApp;
import com.torsalix.info.model.InfoData;
import com.torsalix.info.model.Like;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import stubserver.Data;
import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class HeadlineListTest {

    /**
     * Tab titles at the same index as the fragment classes in TABS.
     */
    static final String[] TITLES = {"全部", "行情", "政策", "事件", "观点"};
    static final Class<?>[] TABS = {Fragment1.class, Fragment2.class, Fragment3.class, Fragment4.class, Fragment5.class};

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Each tab lists its category; header, new-items bar, pull to refresh and load more. */
    @Test
    public void tabsListTheirCategoryAndReload() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int tab = 0; tab < TABS.length; tab++) {
            Fragment page = openTab(main, tab);
            ListView list = page.getView().findViewById(R.id.listview);
            // The first page holds 20 headlines, plus one date row for each day among them.
            assertEquals(expected(tab, 20), rows(list));

            // scrolled by hand into the second day, the floating header shows that day
            List<String> rows = rows(list);
            // Index 0 is the first date row; skipping the "#" headline rows from index 1 finds the
            // next date row. A page from a single day would run past the end.
            int second = 1;
            while (rows.get(second).startsWith("#")) {
                second++;
            }
            // Scrolls in 10 px steps until the second date row has left the top, which is when the
            // floating header shows its day.
            while (list.getFirstVisiblePosition() <= second) {
                list.scrollListBy(10);
            }
            View header = page.getView().findViewById(R.id.list_header);
            assertEquals(View.VISIBLE, header.getVisibility());
            assertEquals(rows.get(second), ((TextView) header.findViewById(R.id.float_textview)).getText().toString());

            // Ids above those of the served headlines put these first in the id-descending order;
            // tab 0 gets category 1, which 全部 also lists.
            Data.Live polled = live(9001, tab);
            Data.Live pulled = live(9002, tab);
            try {
                Server.data.lives.add(polled);
                // the poll's timer fires after 60 s; its task is run now
                pollTimer(page).run();
                View bar = page.getView().findViewById(R.id.tv_new_info);
                Backend.waitFor(() -> bar.getVisibility() == View.VISIBLE);
                assertEquals("有1条新快讯", ((TextView) bar.findViewById(R.id.tv_info_number)).getText().toString());
                bar.performClick();
                Backend.waitFor(() -> rows(list).contains("#9001"));
                // After the tap the list is a fresh first page of 20 that includes 9001, not the
                // old list with one row added.
                assertEquals(expected(tab, 20), rows(list));
                assertNotEquals(View.VISIBLE, bar.getVisibility());

                Server.data.lives.add(pulled);
                // A 200 px drag down on the refresh layout is a pull to refresh.
                drag(page.getView().findViewById(R.id.refreshLayout), 200);
                Backend.waitFor(() -> rows(list).contains("#9002"));
                assertEquals(expected(tab, 20), rows(list));

                if (tab == 0) {
                    // Only the 全部 tab is tested for load more: the list is scrolled to its end
                    // first, then a pull up of 200 px.
                    list.setSelection(list.getCount() - 1);
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    int count = list.getAdapter().getCount();
                    drag(page.getView().findViewById(R.id.refreshLayout), -200);
                    Backend.waitFor(() -> list.getAdapter().getCount() > count);
                    // The second page is appended, so the list matches the first 40 headlines.
                    assertEquals(expected(tab, 40), rows(list));
                }
            } finally {
                // Removed in finally so the next tab, and other tests, compare against the
                // standard data.
                Server.data.lives.remove(polled);
                Server.data.lives.remove(pulled);
            }
        }
    }

    /** Date rows: one per day, none again where the next page goes on with the day; a refresh starts anew. */
    @Test
    public void dateRowsFollowTheDaysAcrossPagesAndRefresh() {
        List<Data.Live> served = Server.data.lives;
        // ids 1001..1100 over the four categories. Each tab's second page goes on with the day that
        // ends its first page, and ends on the day the list starts with.
        List<Data.Live> lives = new ArrayList<>();
        for (int n = 1; n <= 100; n++) {
            Data.Live live = new Data.Live();
            live.id = 1000 + n;
            // Categories cycle 2, 3, 4, 1, so each tab gets every fourth id.
            live.category = n % 4 + 1;
            live.content = "快讯 " + n;
            // Days by n: 1–10 and 61–70 and 91–100 are the 5th, 11–30 the 2nd, 31–60 the 3rd,
            // 71–90 the 4th. Ordered by id the days are not in calendar order, so date rows must
            // follow the previous row, not the date.
            int day = n <= 10 || n > 60 && n <= 70 || n > 90 ? 5 : n <= 30 ? 2 : n <= 60 ? 3 : 4;
            // For n = 25: day 2, hour 1, minute 25, giving "2018-05-02 01:25:00".
            live.publish_time = live.created_at = String.format("2018-05-%02d %02d:%02d:00", day, n % 24, n % 60);
            lives.add(live);
        }
        Server.data.lives = lives;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int tab = 0; tab < TABS.length; tab++) {
                Fragment page = openTab(main, tab);
                ListView list = page.getView().findViewById(R.id.listview);
                View refresh = page.getView().findViewById(R.id.refreshLayout);
                list.setSelection(list.getCount() - 1);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                int count = list.getAdapter().getCount();
                drag(refresh, -200);
                Backend.waitFor(() -> list.getAdapter().getCount() > count);
                // Tab 0's first page ends on the 4th (ids 90–81) and the second page goes on with
                // it (80–71), so no second 4th-of-May row may appear.
                assertEquals(expected(tab, 40), rows(list));

                list.setSelection(0);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                ListAdapter before = list.getAdapter();
                // A refresh from the top must replace the 40 loaded rows with a single first page,
                // including its date rows.
                drag(refresh, 200);
                Backend.waitFor(() -> list.getAdapter() != before);
                assertEquals(expected(tab, 20), rows(list));
            }
        } finally {
            Server.data.lives = served;
        }
    }

    /** Taps the tab's title and waits for its first page. */
    public static Fragment openTab(MainActivity main, int tab) {
        // The tab layout's first child holds one title view per tab, in TABS order.
        ViewGroup titles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tablayout)).getChildAt(0);
        titles.getChildAt(tab).performClick();
        assertEquals(TITLES[tab], ((TextView) titles.getChildAt(tab)).getText().toString());
        Fragment[] page = new Fragment[1];
        Backend.waitFor(() -> {
            // Tab fragments are children of the headline fragment, so each top-level fragment's
            // child manager is searched; the last match with a view wins.
            for (Fragment headline : main.getSupportFragmentManager().getFragments()) {
                for (Fragment fragment : headline.getChildFragmentManager().getFragments()) {
                    if (TABS[tab].isInstance(fragment) && fragment.getView() != null) {
                        page[0] = fragment;
                    }
                }
            }
            ListView list = page[0] == null ? null : page[0].getView().findViewById(R.id.listview);
            // Done once the list has an adapter and at least one bound row.
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        return page[0];
    }

    /** What the list shows: the text of each date row, "#id" for each headline. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // View type 1 is a date row; its text is read by binding a fresh view for that
            // position.
            if (adapter.getItemViewType(i) == 1) {
                rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.float_textview)).getText().toString());
            } else {
                rows.add("#" + ((InfoData) adapter.getItem(i)).getId());
            }
        }
        return rows;
    }

    /** The server's first count headlines of the tab, newest first, a date row before each day. */
    static List<String> expected(int tab, int count) {
        List<Data.Live> lives = new ArrayList<>();
        // Tab 0 takes every category; the other tabs take the category equal to their index.
        for (Data.Live live : Server.data.lives) {
            if (tab == 0 || live.category == tab) {
                lives.add(live);
            }
        }
        lives.sort(Comparator.comparingInt(live -> -live.id));
        List<String> rows = new ArrayList<>();
        String day = "";
        // Takes the first count entries, or fewer if the server has fewer.
        for (Data.Live live : lives.subList(0, Math.min(count, lives.size()))) {
            LocalDate date = LocalDate.parse(live.publish_time.substring(0, 10));
            // For example, 2018-05-05 gives "2018年05月05日  星期六"; the weekday index runs from Monday
            // = 0.
            String label = date.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + "  星期"
                    + "一二三四五六天".charAt(date.getDayOfWeek().getValue() - 1);
            // A date row is added only when the label changes from the previous headline's.
            if (!label.equals(day)) {
                rows.add(day = label);
            }
            rows.add("#" + live.id);
        }
        return rows;
    }

    public static Data.Live live(int id, int tab) {
        Data.Live live = new Data.Live();
        live.id = id;
        // Category is at least 1, so tab 0 gets category 1, which the 全部 tab also shows.
        live.category = Math.max(1, tab);
        live.content = "新快讯 " + id;
        // The current time without nanos, in the "yyyy-MM-dd HH:mm:ss" shape of the served
        // entries.
        live.publish_time = live.created_at = LocalDateTime.now().withNano(0).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return live;
    }

    /** The fragment's 60 s poll task. */
    static TimerTask pollTimer(Fragment page) throws IllegalAccessException {
        // Returns the first declared field whose type is TimerTask or a subclass; its value can be
        // null.
        for (Field field : page.getClass().getDeclaredFields()) {
            if (TimerTask.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return (TimerTask) field.get(page);
            }
        }
        throw new AssertionError("no poll task");
    }

    /** A finger drag over the view by dy pixels (down > 0), then a settle. */
    public static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // A drag down starts 10 px from the top and a drag up starts 10 px above the bottom, so
        // the finger stays inside the view.
        float y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves 20 ms apart at quarter steps: for dy = 200 from y = 10 they go to 60,
            // 110, 160 and 210.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        // 16 ms of looper time, about one frame, lets the layout settle.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    /** The pages come back with a rebuilt view; the refresh broadcast puts a new 全部 page in, one without a type is let be. */
    @Test
    public void pagesComeBackAndTheRefreshBroadcastRenewsTheFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment first = openTab(main, 0);
        // the headline tab's view destroyed and made anew, as when it leaves the screen and comes back
        Fragment headline = main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // Detaching and attaching destroys and rebuilds the headline fragment's view, as happens
        // when it leaves the screen and comes back.
        main.getSupportFragmentManager().beginTransaction().detach(headline).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(headline).commitNow();
        assertSame(first, openTab(main, 0));
        assertTrue(first.getView().isShown());

        main.sendBroadcast(new Intent(HeadlineFragment.ACTION_INIT));
        // A broadcast with no extras and one with only an id must leave the first page in place.
        main.sendBroadcast(new Intent(HeadlineFragment.ACTION_INIT).putExtra("id", 1));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertSame(first, openTab(main, 0));

        // The "refresh" type swaps in a new first page and removes the old one, which no longer
        // counts as added.
        main.sendBroadcast(new Intent(HeadlineFragment.ACTION_INIT).putExtra("type", "refresh"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Fragment renewed = openTab(main, 0);
        assertNotSame(first, renewed);
        assertFalse(first.isAdded());
        assertEquals(expected(0, 20), rows(renewed.getView().findViewById(R.id.listview)));
    }

    /** Signed in, an empty feed: each tab still shows its list, loads past its end and refreshes; a new view stops the old poll timer. */
    @Test
    public void emptyFeedSignedInStillShowsEachTab() {
        List<Data.Live> served = Server.data.lives;
        Server.data.lives = new ArrayList<>();
        // A token is stored so the tabs run signed in; the server does not know it.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginToken", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int tab = 0; tab < TABS.length; tab++) {
                Fragment page = loaded(main, tab);
                ListView list = page.getView().findViewById(R.id.listview);
                // the page past the end has no data; its answer is in within 300 ms
                drag(page.getView().findViewById(R.id.refreshLayout), -200);
                // With nothing on screen to wait for, a fixed 300 ms of wall time gives the empty
                // page past the end its answer.
                long answered = System.currentTimeMillis() + 300;
                Backend.waitFor(() -> System.currentTimeMillis() > answered);
                Data.Live live = live(9100 + tab, tab);
                Server.data.lives.add(live);
                drag(page.getView().findViewById(R.id.refreshLayout), 200);
                Backend.waitFor(() -> rows(list).contains("#" + live.id));
                assertEquals(expected(tab, 20), rows(list));
                // Emptied again so the next tab starts from an empty feed.
                Server.data.lives.clear();

                // The timer is read before the view is rebuilt; the rebuild must cancel it.
                Timer timer = (Timer) field(page, "java.util.Timer");
                FragmentManager fragments = page.getFragmentManager();
                fragments.beginTransaction().detach(page).commitNow();
                fragments.beginTransaction().attach(page).commitNow();
                // a cancelled timer takes no task
                assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 60000));
            }
        } finally {
            Server.data.lives = served;
            // The static token outlives the test in this JVM, unlike the app's prefs, so it is
            // cleared here.
            MyApp.token = "";
        }
    }

    /** Signed in, collections unreachable: each tab still shows its list and counts a like after a load more; a scroll while a refresh waits for its likes. */
    @Test
    public void failedCollectionsAndScrollDuringRefresh() throws Exception {
        List<Data.Live> served = Server.data.lives;
        Server.data.lives = new ArrayList<>();
        for (int n = 1; n <= 160; n++) {
            Data.Live live = live(2000 + n, n % 4 + 1);
            // 160 entries spread over eight days: n = 45 gives "2018-05-03 10:05:00". Categories
            // cycle, so each tab has two full pages.
            live.publish_time = live.created_at = String.format("2018-05-%02d 10:%02d:00", 1 + n / 20, n % 20);
            Server.data.lives.add(live);
        }
        // Collection requests are made to fail, so the list has to show and count likes without
        // them.
        Server.unreachable.add("/api/v1/user/collection");
        RuntimeEnvironment.getApplication().getSharedPreferences("loginToken", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int tab = 0; tab < TABS.length; tab++) {
                Fragment page = openTab(main, tab);
                ListView list = page.getView().findViewById(R.id.listview);
                list.setSelection(list.getCount() - 1);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                int count = list.getAdapter().getCount();
                drag(page.getView().findViewById(R.id.refreshLayout), -200);
                Backend.waitFor(() -> list.getAdapter().getCount() > count);
                // once the likes of both pages are in, a like (or its taking back) on the first row stays counted when drawn again
                String last = ((InfoData) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getId();
                // Waits until the page's List<Like> field holds the last row's id, which means the
                // second page's likes have arrived too.
                Backend.waitFor(() -> ((List<?>) field(page, "java.util.List<com.torsalix.info.model.Like>")).stream().anyMatch(like -> ((Like) like).getId().equals(last)));
                // Position 1 is the first headline, since position 0 is a date row; binding a
                // fresh view shows what the adapter data holds.
                View row = list.getAdapter().getView(1, null, list);
                // The expected count is one less if the row was already liked, because the tap
                // takes the like back; otherwise it is one more.
                int good = Integer.parseInt(((TextView) row.findViewById(R.id.tv_good)).getText().toString())
                        + (((CheckBox) row.findViewById(R.id.checkbox_good)).isChecked() ? -1 : 1);
                row.findViewById(R.id.ll_good).performClick();
                assertEquals(String.valueOf(good), ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_good)).getText().toString());
                list.setSelection(list.getAdapter().getCount() - 1);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

                Data.Live polled = live(9200 + tab, tab);
                Server.data.lives.add(polled);
                pollTimer(page).run();
                View bar = page.getView().findViewById(R.id.tv_new_info);
                Backend.waitFor(() -> bar.getVisibility() == View.VISIBLE);
                // the refreshed page is in, its likes don't come: the adapter still shows the longer list
                Server.unreachable.add("/api/v1/user/like");
                bar.performClick();
                // Waits for the fragment's List<InfoData> to be filled by the refresh, so the
                // scroll below lands while the likes are still pending.
                Backend.waitFor(() -> ((List<?>) field(page, "java.util.List<com.torsalix.info.model.InfoData>")).size() > 1);
                list.scrollListBy(-10);
                // Likes are restored before the second tap, so this refresh can finish and the
                // list can be checked against the first page.
                Server.unreachable.remove("/api/v1/user/like");
                bar.performClick();
                Backend.waitFor(() -> rows(list).contains("#" + polled.id));
                assertEquals(expected(tab, 20), rows(list));
            }
        } finally {
            Server.data.lives = served;
            // Also clears the like path, in case an assert failed before it was removed.
            Server.unreachable.clear();
            MyApp.token = "";
        }
    }

    /** The tab's page once its list is set and its loading spinner gone, rows or none. */
    static Fragment loaded(MainActivity main, int tab) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tablayout)).getChildAt(0)).getChildAt(tab).performClick();
        // Unlike openTab, no bound row is required, only an adapter and a hidden spinner, so an
        // empty feed still counts as loaded.
        Fragment[] page = new Fragment[1];
        Backend.waitFor(() -> {
            for (Fragment headline : main.getSupportFragmentManager().getFragments()) {
                for (Fragment fragment : headline.getChildFragmentManager().getFragments()) {
                    if (TABS[tab].isInstance(fragment) && fragment.getView() != null) {
                        page[0] = fragment;
                    }
                }
            }
            return page[0] != null && ((ListView) page[0].getView().findViewById(R.id.listview)).getAdapter() != null
                    && page[0].getView().findViewById(R.id.spin_kit).getVisibility() == View.GONE;
        });
        return page[0];
    }

    /** The fragment's field of the given type, e.g. "java.util.Timer". */
    static Object field(Fragment page, String type) {
        for (Field field : page.getClass().getDeclaredFields()) {
            // Matches the full generic type name, e.g.
            // "java.util.List<com.torsalix.info.model.Like>", so lists of different element types
            // are told apart.
            if (field.getGenericType().getTypeName().equals(type)) {
                field.setAccessible(true);
                try {
                    return field.get(page);
                } catch (IllegalAccessException e) {
                    // Rethrown unchecked so the lambdas passed to Backend.waitFor can call this
                    // helper.
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no " + type);
    }
}
