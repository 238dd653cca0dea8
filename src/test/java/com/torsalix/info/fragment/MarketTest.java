/*
 * Robolectric tests for the market tab, which shows one pager page per coin, each listing exchange
 * tickers from the stub server over its own websocket. Every test opens the first page through
 * openFirstPage. That method snapshots the server's existing connections into before, so opened
 * and subscribed see only sockets this test's pages created. The tests cover tab titles, icons,
 * rows and header figures, three-state column sorting, socket replacement across pause, resume and
 * destroy, and rows for pairs without a ticker. Tests that change Server.data.tickers write under
 * the Server class lock and restore a saved copy in finally.
 */
package com.torsalix.info.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalix.info.Backend;
import com.torsalix.info.R;
import com.torsalix.info.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Data;
import stubserver.Market;
import stubserver.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    /**
     * Ticker key of the first page's first row, also used to pick out the socket carrying that
     * page's subscriptions.
     */
    private static final String ALPHA = "ALPHAEX_BTC_USD";

    /**
     * Kept so tests can pause, resume, stop and destroy the activity that openFirstPage built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private MarketFragment market;
    /**
     * Server connections that existed before this test's activity was built; opened subtracts
     * them.
     */
    private List<Market.Connection> before;

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void pagesShowLiveTickersAnswerPingAndUnsubscribeWhenLeft() {
        View page = openFirstPage();

        String[] titles = new String[4];
        // The tab strip holds its tabs in the tab layout's first child, so titles are read from
        // that inner group.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) market.getView().findViewById(R.id.market_tablayout)).getChildAt(0);
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) tabs.getChildAt(i)).getText().toString();
        }
        assertArrayEquals(new String[]{"天九", "地八", "人七", "和五"}, titles);

        assertEquals("天九", text(page, R.id.tv_market_coin));
        // resId checks which resource the drawable came from, so the assertion is about the chosen
        // icon, not its pixels.
        assertEquals(R.mipmap.img_market_coin_btc, resId(((ImageView) page.findViewById(R.id.img_market_coin)).getBackground()));
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Delta 季度"), rowNames(page));
        String[] keys = {ALPHA, "BETAEX_BTC_USDT", "GAMMAEX_BTC_EUR", "DELTAEX_BTC_USD_quarter"};
        for (int i = 0; i < keys.length; i++) {
            View row = row(page, i);
            // Compared with a tolerance of 70 rather than exactly, so a shown price close to the
            // server's value still passes.
            assertEquals(Server.data.tickers.get(keys[i]).last, number(text(row, R.id.tv_last_price)), 70);
            assertTrue(text(row, R.id.tv_market_coin_price_text).matches("成交量：.+个"));
            // Accepts an optional minus, then an optional plus, then a decimal number and a
            // percent sign.
            assertTrue(text(row, R.id.tv_rose).matches("-?\\+?\\d+\\.\\d+%"));
        }

        // The header figures fill in separately from the rows, so the market value is awaited
        // before any header check.
        Backend.waitFor(() -> text(page, R.id.tv_market_value).length() > 0);
        assertEquals(Server.data.index.last, number(text(page, R.id.tv_market_coin_price_number)), 15);
        assertEquals("$1100.0亿", text(page, R.id.tv_market_value));
        assertEquals("1.23亿", text(page, R.id.tv_7day_volume));
        assertEquals("$" + Server.data.index.high_7d, text(page, R.id.tv_7day_high));
        String change = text(page, R.id.tv_head_rose);
        assertTrue(change.matches("[+-]?\\d+\\.\\d+%"));
        // The header price colour follows the change's sign: a leading plus expects rose_high,
        // anything else rose_low.
        int colour = main.getResources().getColor(change.startsWith("+") ? R.color.rose_high : R.color.rose_low);
        assertEquals(colour, ((TextView) page.findViewById(R.id.tv_market_coin_price_number)).getCurrentTextColor());

        // get fails the test if no socket of this test subscribed to ALPHA.
        Market.Connection socket = opened().stream()
                .filter(c -> c.subscriptions.containsKey(ALPHA)).findFirst().get();
        // Expects five subscriptions on that socket, one more than the page's four rows.
        assertEquals(5, socket.subscriptions.size());
        // A positive pong count on the server side shows the page answered the server's ping.
        Backend.waitFor(() -> socket.pongs > 0);

        // The third coin's tab opens its own page, with its own icon.
        tabs.getChildAt(2).performClick();
        Fragment third = pageFragment(2);
        Backend.waitFor(() -> third.getView() != null && rowNames(third.getView()).size() == 4);
        assertEquals("人七", text(third.getView(), R.id.tv_market_coin));
        assertEquals(R.mipmap.img_market_coin_eth, resId(((ImageView) third.getView().findViewById(R.id.img_market_coin)).getBackground()));
        // Each of the four pages has subscribed on its own socket before the screen is left.
        Backend.waitFor(() -> opened().size() == 4 && subscribed() == 4);

        // Leaving the screen pauses the pages, which unsubscribe.
        controller.pause();
        // After the pause the four sockets stay open, but none of them keeps a subscription.
        Backend.waitFor(() -> opened().size() == 4 && subscribed() == 0);
    }

    @Test
    public void pricesChangesAndVolumesSortUpThenDownThenOff() {
        // Four rows whose change order differs from the order of (last - open) * open.
        Map<String, Data.Ticker> saved = new HashMap<>(Server.data.tickers);
        // Fixed tickers give known sort orders. Last prices are 100, 300, 200 and 400, opens are
        // 90, 310, 150 and 380, and volumes are 3000, 1000, 4000 and 2000.
        try {
            synchronized (Server.class) {
                Server.data.tickers.put(ALPHA, ticker(100, 90, 3000));
                Server.data.tickers.put("BETAEX_BTC_USDT", ticker(300, 310, 1000));
                Server.data.tickers.put("GAMMAEX_BTC_EUR", ticker(200, 150, 4000));
                Server.data.tickers.put("DELTAEX_BTC_USD_quarter", ticker(400, 380, 2000));
            }
            View page = openFirstPage();
            // Every replaced price is 400 or less, so all rows under 1000 shows the page has the
            // replaced values.
            Backend.waitFor(() -> {
                for (int i = 0; i < 4; i++) {
                    if (number(text(row(page, i), R.id.tv_last_price)) > 1000) {
                        return false;
                    }
                }
                return true;
            });
            String off = "Alpha Beta Gamma Delta 季度";
            // Each tap moves a column one state on. The first tap sorts ascending with the select
            // icon: prices 100, 200, 300, 400 give Alpha Gamma Beta Delta. The second sorts
            // descending with the high icon, and the third restores server order with the normal
            // icon.
            tap(page, R.id.tv_last, R.mipmap.img_sort_select, "Alpha Gamma Beta Delta 季度");
            tap(page, R.id.tv_last, R.mipmap.img_sort_high, "Delta 季度 Beta Gamma Alpha");
            tap(page, R.id.tv_last, R.mipmap.img_sort_normal, off);
            // The expected order matches (last - open) / open: Beta -3.2%, Delta 5.3%, Alpha
            // 11.1%, Gamma 33.3%. Sorting by (last - open) * open (-3100, 900, 7500, 7600) would
            // put Alpha before Delta instead.
            tap(page, R.id.tv_rise, R.mipmap.img_sort_select, "Beta Delta 季度 Alpha Gamma");
            tap(page, R.id.tv_rise, R.mipmap.img_sort_high, "Gamma Alpha Delta 季度 Beta");
            tap(page, R.id.tv_rise, R.mipmap.img_sort_normal, off);
            // Volumes 1000, 2000, 3000, 4000 give the same ascending order as the change column.
            tap(page, R.id.tv_volume, R.mipmap.img_sort_select, "Beta Delta 季度 Alpha Gamma");
            tap(page, R.id.tv_volume, R.mipmap.img_sort_high, "Gamma Alpha Delta 季度 Beta");
            tap(page, R.id.tv_volume, R.mipmap.img_sort_normal, off);
            // Starting another column turns the running one's icon back to normal.
            tap(page, R.id.tv_volume, R.mipmap.img_sort_select, "Beta Delta 季度 Alpha Gamma");
            // Sorting by price while volume is active must reset volume's icon to normal without a
            // third volume tap.
            tap(page, R.id.tv_last, R.mipmap.img_sort_select, "Alpha Gamma Beta Delta 季度");
            assertEquals(R.mipmap.img_sort_normal, resId(((TextView) page.findViewById(R.id.tv_volume)).getCompoundDrawables()[2]));
        } finally {
            synchronized (Server.class) {
                // Runs even when an assertion failed, under the same lock as the writes, so later
                // tests see the saved tickers.
                Server.data.tickers.putAll(saved);
            }
        }
    }

    @Test
    public void pausesAndResumesKeepOneSocketPerPage() {
        View page = openFirstPage();
        // Round 0 pauses and resumes once. Round 1 also leaves and returns again while the pages
        // are still loading.
        for (int round = 0; round < 2; round++) {
            // Sockets held before this round; once the round settles none of them may still be
            // open.
            List<Market.Connection> held = opened();
            // The server's accepted-connection count before the round, so new connects can be
            // counted.
            int accepted = Market.accepted.get();
            controller.pause();
            Backend.waitFor(() -> subscribed() == 0);
            controller.resume();
            if (round == 1) {
                // Left and back again while loading: each page connects twice and keeps one socket.
                controller.pause();
                controller.resume();
            }
            // Each of the two pages connects once per resume, so one resume gives 2 connects and
            // two resumes give 4. Either way only two sockets stay open, none of them an old one.
            int connects = round == 1 ? 4 : 2;
            // The socket each page held before is closed once its new one is in hand.
            Backend.waitFor(() -> Market.accepted.get() == accepted + connects && opened().size() == 2 && subscribed() == 2 && Collections.disjoint(opened(), held));
            // both loads answered, the rows show once
            assertEquals(4, rowNames(page).size());
        }
        // Destroyed, the pages close their sockets, and so do pages destroyed while loading, whose
        // sockets connect after.
        controller.pause().stop().destroy();
        // Once destroyed, the pages leave none of their sockets open.
        Backend.waitFor(() -> opened().isEmpty());
        openFirstPage();
        controller.pause();
        controller.resume();
        // Taken right after the quick pause and resume, while the pages may still be loading.
        // Destroy must still let both pending connects be accepted, then close them.
        int accepted = Market.accepted.get();
        controller.pause().stop().destroy();
        Backend.waitFor(() -> Market.accepted.get() == accepted + 2 && opened().isEmpty());
    }

    @Test
    public void pairsWithoutTickerShowOnceWhenSortedAndBlankWhenRecycled() {
        Map<String, Data.Ticker> saved = new HashMap<>(Server.data.tickers);
        try {
            // Beta and Gamma lose their tickers while Alpha and Delta get fixed ones, so two rows
            // have data and two do not.
            synchronized (Server.class) {
                Server.data.tickers.remove("BETAEX_BTC_USDT");
                Server.data.tickers.remove("GAMMAEX_BTC_EUR");
                Server.data.tickers.put(ALPHA, ticker(100, 90, 2000));
                Server.data.tickers.put("DELTAEX_BTC_USD_quarter", ticker(400, 380, 1000));
            }
            View page = openFirstPage();
            // Rows 0 and 3 are Alpha and Delta, which must show the replaced prices 100 and 400.
            Backend.waitFor(() -> number(text(row(page, 0), R.id.tv_last_price)) < 1000 && number(text(row(page, 3), R.id.tv_last_price)) < 1000);
            // Sorting price ascending puts the two pairs without a ticker first, then Alpha at 100
            // and Delta at 400, each listed once.
            tap(page, R.id.tv_last, R.mipmap.img_sort_select, "Beta Gamma Alpha Delta 季度");
            tap(page, R.id.tv_volume, R.mipmap.img_sort_select, "Beta Gamma Delta 季度 Alpha");
            // Descending volume puts Alpha (2000) before Delta (1000), then the tickerless pairs
            // in reverse order.
            tap(page, R.id.tv_volume, R.mipmap.img_sort_high, "Alpha Delta 季度 Gamma Beta");
            tap(page, R.id.tv_volume, R.mipmap.img_sort_normal, "Alpha Beta Gamma Delta 季度");
            // Beta's row drawn into Alpha's recycled view shows what a new row for Beta shows.
            ListView list = page.findViewById(R.id.recycler_view);
            // Draws position 1 (Beta, no ticker) into the view made for Alpha (with data). Every
            // field must match a freshly made Beta row, so no Alpha value may linger.
            View recycled = list.getAdapter().getView(1, row(page, 0), list);
            for (int id : new int[]{R.id.tv_market_coin_price_text, R.id.tv_last_price, R.id.tv_high_price, R.id.tv_low_price, R.id.tv_rose}) {
                assertEquals(text(row(page, 1), id), text(recycled, id));
            }
        } finally {
            synchronized (Server.class) {
                Server.data.tickers.putAll(saved);
            }
        }
    }

    /**
     * Builds a fresh activity, opens the market tab and returns the first page's view. It returns
     * once that page shows four rows with dollar prices and both pages have subscribed. The
     * connection snapshot comes first, so sockets left from earlier tests are excluded.
     */
    private View openFirstPage() {
        before = new ArrayList<>(Market.connections);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.rb_market).performClick();
        // Runs the main looper for 100 ms, so the transaction from the tab click completes before
        // the fragments are listed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MarketFragment) {
                market = (MarketFragment) fragment;
            }
        }
        Backend.waitFor(() -> pageFragment(0) != null);
        View page = pageFragment(0).getView();
        // The "$ " prefix on the last row's price shows that ticker data arrived, not just the
        // pair names.
        Backend.waitFor(() -> rowNames(page).size() == 4 && text(row(page, 3), R.id.tv_last_price).startsWith("$ "));
        // The page beside it subscribes on its own socket too; none is left connecting for the next test.
        Backend.waitFor(() -> subscribed() == 2);
        return page;
    }

    /** The server's websocket connections that this test's pages opened. */
    private List<Market.Connection> opened() {
        // Works on a copy, so the server's own list is left unchanged.
        List<Market.Connection> pages = new ArrayList<>(Market.connections);
        pages.removeAll(before);
        return pages;
    }

    /**
     * Counts this test's sockets that carry at least one subscription.
     */
    private long subscribed() {
        return opened().stream().filter(c -> !c.subscriptions.isEmpty()).count();
    }

    private Fragment pageFragment(int position) {
        // Uses the tag format of the support library's FragmentPagerAdapter, built from the pager
        // id and the position; gives null until that page is made.
        return market.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.market_viewpager + ":" + position);
    }

    /**
     * Taps a column header, then checks the row order (names joined by single spaces) and the
     * header's right-hand compound drawable at index 2.
     */
    private static void tap(View page, int column, int icon, String names) {
        TextView header = page.findViewById(column);
        header.performClick();
        assertEquals(names, String.join(" ", rowNames(page)));
        assertEquals(icon, resId(header.getCompoundDrawables()[2]));
    }

    private static List<String> rowNames(View page) {
        ListView list = page.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        // Gives an empty list while the adapter is still null, so waits can poll before the list
        // is filled.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(text(row(page, i), R.id.tv_market_coin));
        }
        return names;
    }

    private static View row(View page, int position) {
        ListView list = page.findViewById(R.id.recycler_view);
        ListAdapter adapter = list.getAdapter();
        // Passes no view to reuse, so each call builds a fresh row, and rows off screen can be
        // read too.
        return adapter.getView(position, null, list);
    }

    private static Data.Ticker ticker(double last, double open, double volume) {
        Data.Ticker ticker = new Data.Ticker();
        ticker.last = last;
        ticker.open = open;
        ticker.high = last;
        ticker.low = last;
        ticker.volume = volume;
        return ticker;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static double number(String text) {
        // Keeps only digits and dots, so "$ 1,234.5" parses as 1234.5; any minus sign is dropped
        // as well.
        return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
    }

    private static int resId(Drawable drawable) {
        // The resource id Robolectric's shadow records for the drawable's source.
        return shadowOf(drawable).getCreatedFromResId();
    }
}
