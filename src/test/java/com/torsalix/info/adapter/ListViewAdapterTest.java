/*
 * Robolectric tests for the actions on a headline row in the first tab (expand, like, dislike,
 * collect, comment, share), checked both on screen and on the server. The server side is read
 * directly over OkHttp: likes() returns an id's positive and negative counts, and collected()
 * returns the signed-in user's collection as JSON text. firstTab() opens tab 0 through
 * HeadlineListTest.openTab, and row() finds the bound child view for an id. The tests add and
 * remove entries in the static Server.data.lives and restore it in finally, because the other test
 * classes compare against the same list. A last test counts global layout listeners through
 * reflection to catch listeners that scrolling leaves behind.
 */
package com.torsalix.info.adapter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsalix.info.Backend;
import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.activity.HeadlineDetailActivity;
import com.torsalix.info.activity.ImageShareActivity;
import com.torsalix.info.activity.MainActivity;
import com.torsalix.info.fragment.HeadlineListTest;
import com.torsalix.info.model.InfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.Data;
import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListViewAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Signed in: expand, like, collect, comment, share; the server keeps the vote and the collection. */
    @Test
    public void rowActionsReachTheServerAndTheOtherScreens() {
        // Registers a fresh number for a real token; the next line stores it in the prefs the app
        // reads, so the list is built signed in.
        String token = signIn("13900000405");
        app.getSharedPreferences("loginToken", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        ListView list = firstTab();
        // the lowest row on screen, the last one the list binds
        InfoData item = (InfoData) list.getAdapter().getItem(list.getLastVisiblePosition());
        String id = item.getId();
        // Baseline positive count, so the asserts below are relative and do not depend on votes
        // already on the server.
        int liked = likes(id)[0];
        // another reader's 利空, which this phone's votes must leave alone
        call(new Request.Builder().url(Config.apiBaseUrl + Config.userLikePath + "?type=1&action=3&id=" + id)
                .post(RequestBody.create(null, new byte[0])));
        // Read after the other reader's vote, so the final check can prove this phone's unlike
        // left that vote alone.
        int disliked = likes(id)[1];
        View row = row(list, id);

        TextView content = row.findViewById(R.id.item_content);
        // Tapping the content switches its maximum lines between 4 and 50 and back.
        assertEquals(4, content.getMaxLines());
        content.performClick();
        assertEquals(50, content.getMaxLines());
        content.performClick();
        assertEquals(4, content.getMaxLines());

        row.findViewById(R.id.ll_good).performClick();
        // The count goes up on screen at once, before the server replies; the "+1" pop-up confirms
        // the vote.
        assertEquals(String.valueOf(liked + 1), ((TextView) row.findViewById(R.id.tv_good)).getText().toString());
        assertPopUp("+1");
        row.findViewById(R.id.ll_collection).performClick();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // Polls until both writes have landed. collected() is a substring check over JSON text, so
        // it only works while the id is not part of another collected id.
        Backend.waitFor(() -> likes(id)[0] == liked + 1 && collected(token).contains(id));

        // pulled again, the row shows what the server and the phone kept
        ListAdapter before = list.getAdapter();
        // A 200 px drag down on the list's parent is a pull to refresh.
        HeadlineListTest.drag((View) list.getParent(), 200);
        // A new adapter object marks the reload, and more than one child means the rows are bound
        // again.
        Backend.waitFor(() -> list.getAdapter() != before && list.getChildCount() > 1);
        // Looked up again because the reload rebuilt the row views; the old row is stale.
        View reloaded = row(list, id);
        assertEquals(String.valueOf(liked + 1), ((TextView) reloaded.findViewById(R.id.tv_good)).getText().toString());
        assertTrue(((CheckBox) reloaded.findViewById(R.id.checkbox_good)).isChecked());
        assertTrue(((CheckBox) reloaded.findViewById(R.id.checkbox_collection)).isChecked());

        reloaded.findViewById(R.id.img_button_comment).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(HeadlineDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the row's InfoData as the "info" parcelable inside the "bundle"
        // extra.
        assertEquals(id, ((InfoData) detail.getBundleExtra("bundle").getParcelable("info")).getId());

        reloaded.findViewById(R.id.img_button_share).performClick();
        Intent[] share = new Intent[1];
        // The share screen's start is waited for rather than read at once, because it may come a
        // little after the click.
        Backend.waitFor(() -> (share[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ImageShareActivity.class.getName(), share[0].getComponent().getClassName());
        assertEquals(item.getContent(), share[0].getStringExtra("content"));
        String time = item.getCreated_at();
        // Expected time is weekday, two spaces, then "yyyy-MM-dd HH:mm". For example, "2018-05-05
        // 10:20:00" gives "星期六  2018-05-05 10:20".
        assertEquals(weekday(time) + "  " + time.substring(0, 16), share[0].getStringExtra("time"));
        double last = Double.parseDouble(share[0].getStringExtra("index_last"));
        assertEquals(String.valueOf(Server.data.index.open), share[0].getStringExtra("index_open"));
        // The price extra must equal last minus open, within 1e-6, with open taken from the stub
        // server's index.
        assertEquals(last - Server.data.index.open, Double.parseDouble(share[0].getStringExtra("index_price")), 1e-6);

        // uncollect and unlike leave the server as it was
        reloaded.findViewById(R.id.ll_collection).performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        reloaded.findViewById(R.id.ll_good).performClick();
        assertPopUp("-1");
        assertEquals(String.valueOf(liked), ((TextView) reloaded.findViewById(R.id.tv_good)).getText().toString());
        Backend.waitFor(() -> likes(id)[0] == liked && !collected(token).contains(id));
        // Unlike must only take back this phone's positive vote; the negative count stays as it
        // was after the other reader's vote.
        assertEquals(disliked, likes(id)[1]);
        // the rows bind again once the collection is gone
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.checkbox_collection);
            // Date rows have no collection checkbox, so a null box is accepted.
            assertTrue(box == null || !box.isChecked());
        }
    }

    /** Like and dislike move between the three vote states; counts stay at 0 or above; signed out no collecting. */
    @Test
    public void votesFollowTheirStateAndSignedOutCannotCollect() {
        // live(id, 4) makes category-4 entries with the current time; the first tab lists every
        // category, so both show near the top.
        Data.Live fresh = HeadlineListTest.live(9101, 4);
        Data.Live remembered = HeadlineListTest.live(9102, 4);
        Server.data.lives.add(fresh);
        Server.data.lives.add(remembered);
        try {
            // liked on this phone earlier, while the server has no vote for it any more
            app.getSharedPreferences(Config.mainInfoKey, Context.MODE_PRIVATE).edit().putString("9102", "+1").commit();
            ListView list = firstTab();
            View row = row(list, "9102");
            assertTrue(((CheckBox) row.findViewById(R.id.checkbox_good)).isChecked());
            row.findViewById(R.id.ll_good).performClick();
            // Taking back the remembered like shows 0, not -1, because the server has no vote for
            // it and counts never go below 0.
            assertVotes(row, "0", "0", false, false);
            assertPopUp("-1");

            row = row(list, "9101");
            row.findViewById(R.id.ll_bad).performClick();
            // The vote moves through three states. Dislike gives 0/1. Like switches it to 1/0.
            // Dislike switches back to 0/1. A second dislike clears it to 0/0. After each step the
            // server is polled for the same counts.
            assertVotes(row, "0", "1", false, true);
            assertPopUp("+1");
            waitForServer("9101", 0, 1);
            row.findViewById(R.id.ll_good).performClick();
            assertVotes(row, "1", "0", true, false);
            waitForServer("9101", 1, 0);
            row.findViewById(R.id.ll_bad).performClick();
            assertVotes(row, "0", "1", false, true);
            waitForServer("9101", 0, 1);
            row.findViewById(R.id.ll_bad).performClick();
            assertVotes(row, "0", "0", false, false);
            assertPopUp("-1");
            waitForServer("9101", 0, 0);
            waitForServer("9102", 0, 0);
            // Going back to no vote removes the id's entry from the prefs instead of storing a
            // neutral value.
            assertFalse(app.getSharedPreferences(Config.mainInfoKey, Context.MODE_PRIVATE).contains("9101"));

            CheckBox collect = row.findViewById(R.id.checkbox_collection);
            // This test stores no token, so collecting is refused with a toast and the box does
            // not stay checked.
            collect.performClick();
            assertEquals("请登录", ShadowToast.getTextOfLatestToast());
            assertFalse(collect.isChecked());
        } finally {
            // Removed in finally so a failed assert does not leave extra headlines for the tests
            // that compare against Server.data.lives.
            Server.data.lives.remove(fresh);
            Server.data.lives.remove(remembered);
        }
    }

    private static ListView firstTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment page = HeadlineListTest.openTab(main, 0);
        return page.getView().findViewById(R.id.listview);
    }

    private static View row(ListView list, String id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows adapter position first visible + i; only rows currently bound are
            // searched, so an off-screen id fails.
            Object item = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (item instanceof InfoData && id.equals(((InfoData) item).getId())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + id);
    }

    private static void assertVotes(View row, String good, String bad, boolean goodChecked, boolean badChecked) {
        assertEquals(good, ((TextView) row.findViewById(R.id.tv_good)).getText().toString());
        assertEquals(bad, ((TextView) row.findViewById(R.id.tv_bad)).getText().toString());
        assertEquals(goodChecked, ((CheckBox) row.findViewById(R.id.checkbox_good)).isChecked());
        assertEquals(badChecked, ((CheckBox) row.findViewById(R.id.checkbox_bad)).isChecked());
    }

    private void assertPopUp(String text) {
        // Reads the most recent pop-up the app showed; it must still be showing when checked.
        PopupWindow popUp = shadowOf(app).getLatestPopupWindow();
        assertTrue(popUp.isShowing());
        assertEquals(text, ((TextView) popUp.getContentView()).getText().toString());
    }

    private static void waitForServer(String id, int positive, int negative) {
        // Reads the server twice per poll, once for each count.
        Backend.waitFor(() -> likes(id)[0] == positive && likes(id)[1] == negative);
    }

    private static String weekday(String time) {
        // getDayOfWeek runs from Monday = 1 to Sunday = 7, so subtracting 1 indexes the seven
        // characters; Sunday gives 星期天.
        return "星期" + "一二三四五六天".charAt(LocalDate.parse(time.substring(0, 10)).getDayOfWeek().getValue() - 1);
    }

    // ---- what the server kept, asked directly

    /** Registers the number (once per run) and returns its token. */
    private static String signIn(String telephone) {
        // The query goes straight onto Config.registerPath, the body is empty, and only the
        // "token" field of the JSON reply is kept.
        return json(call(new Request.Builder().url(Config.apiBaseUrl + Config.registerPath + "telephone=" + telephone
                + "&password=0123456789abcdef").post(RequestBody.create(null, new byte[0])))).get("token").getAsString();
    }

    private static int[] likes(String id) {
        // from and end are both the id, so the reply covers one entry; its first detail's first
        // like holds the counts.
        JsonObject like = json(call(new Request.Builder().url(Config.apiBaseUrl + Config.userLikePath + "?type=1&from=" + id + "&end=" + id)))
                .getAsJsonArray("detail").get(0).getAsJsonObject().getAsJsonArray("like").get(0).getAsJsonObject();
        return new int[]{like.get("positive").getAsInt(), like.get("negative").getAsInt()};
    }

    private static String collected(String token) {
        // Basic auth built by hand with the token as user and "x" as password; NO_WRAP keeps a
        // newline out of the header.
        String auth = Base64.encodeToString((token + ":x").getBytes(), Base64.NO_WRAP);
        return json(call(new Request.Builder().url(Config.apiBaseUrl + Config.collectionPath + "?type=1").header("Authorization", "Basic " + auth)))
                .getAsJsonArray("detail").toString();
    }

    private static String call(Request.Builder request) {
        // IOException becomes an AssertionError, so the lambdas passed to Backend.waitFor can call
        // this without a checked exception.
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Rows bound anew while scrolling leave no layout listener behind once laid out. */
    @Test
    public void scrollingLeavesNoLayoutListenersBehind() {
        ListView list = firstTab();
        // Baseline taken after the first binding, so only listeners added by scrolling count as
        // left behind.
        int before = layoutListeners(list);
        for (int i = 0; i < 3; i++) {
            // Jumping to the end and back three times makes the list bind recycled rows again each
            // way.
            list.setSelection(list.getCount() - 1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            list.setSelection(0);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(before, layoutListeners(list));
    }

    private static int layoutListeners(View view) {
        // Reads the private listener list of the ViewTreeObserver; it is null until a listener is
        // first added, which counts as 0.
        Object listeners = ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : (int) ReflectionHelpers.callInstanceMethod(listeners, "size");
    }
}
