/*
 * Robolectric tests for HeadlineDetailActivity, run against the stub server that Backend starts
 * before each test. open() builds the activity the way a headline row does: it converts a server
 * headline record into the app's InfoData through a Gson round trip and passes it in a bundle.
 * Tests that sign in set the static MyApp.token and put it back to "" in finally, so the next test
 * starts signed out. The text, get and signUp helpers come from InfoDetailActivityTest.
 */
package com.torsalix.info.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsalix.info.Backend;
import com.torsalix.info.R;
import com.torsalix.info.base.MyApp;
import com.torsalix.info.model.InfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import stubserver.Data;
import stubserver.Server;

import static com.torsalix.info.activity.InfoDetailActivityTest.get;
import static com.torsalix.info.activity.InfoDetailActivityTest.signUp;
import static com.torsalix.info.activity.InfoDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The headline detail (what its twin, the article screen, does not already cover). */
@RunWith(RobolectricTestRunner.class)
public class HeadlineDetailActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void detailShowsHeadlineCommentsCollectsAndShares() throws IOException {
        // Each test that signs up uses its own telephone number, so registrations on the shared
        // stub server do not collide.
        String token = signUp("13900000131");
        MyApp.token = token;
        try {
            Data.Live live = live(1002);
            HeadlineDetailActivity detail = open(live);
            assertEquals("监管动态", text(detail, R.id.tv_detail_title));
            assertEquals("某地金融管理部门发布数字资产风险提示，提醒公众警惕以虚拟货币名义进行的非法集资。", text(detail, R.id.tv_detail_content));
            String c = live.created_at;
            // The expected time is built from created_at rather than written out: characters 0–3,
            // 5–6 and 8–9 with a separator after each, then characters 10–15, which for a
            // "YYYY-MM-DD HH:MM:SS" value is " HH:MM" with its leading space.
            assertEquals(c.substring(0, 4) + "年" + c.substring(5, 7) + "月" + c.substring(8, 10) + "日" + c.substring(10, 16),
                    text(detail, R.id.tv_time));

            ((EditText) detail.findViewById(R.id.et_comment)).setText("值得关注");
            detail.findViewById(R.id.btn_comment).performClick();
            RecyclerView comments = detail.findViewById(R.id.list_view_info_detail);
            // The comment is posted and the list reloaded over HTTP, so the test pumps the main
            // looper until a row appears before checking the toast, count and hint.
            Backend.waitFor(() -> comments.getChildCount() > 0);
            assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
            assertEquals("全部评论(1)", text(detail, R.id.tv_comment_count));
            assertEquals(View.GONE, detail.findViewById(R.id.tv_comment_hint).getVisibility());
            assertEquals("值得关注", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

            detail.findViewById(R.id.img_detail_collection).performClick();
            Backend.waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
            // Checks the server side: the type 1 collection list for this token must contain the
            // headline's id.
            Backend.waitFor(() -> get("api/v1/user/collection?type=1", token).contains("[1002]"));
            // A second activity for the same headline must show the box checked once it has read
            // the collection state from the server.
            CheckBox again = open(live).findViewById(R.id.img_detail_collection);
            Backend.waitFor(again::isChecked);

            detail.findViewById(R.id.img_detail_share).performClick();
            Intent[] share = new Intent[1];
            // The lambda cannot assign a local variable, so the started intent is stored in a
            // one-element array; polling also waits until the share click has started an activity.
            Backend.waitFor(() -> (share[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals(ImageShareActivity.class.getName(), share[0].getComponent().getClassName());
            assertEquals(text(detail, R.id.tv_detail_content), share[0].getStringExtra("content"));
            // The share intent passes the server's index open value as a string.
            assertEquals(String.valueOf(Server.data.index.open), share[0].getStringExtra("index_open"));
        } finally {
            // Resetting the static token keeps a signed-in session from leaking into other tests.
            MyApp.token = "";
        }
    }

    @Test
    public void emptyCommentSendsNothingAndSignedOutIsAskedToLogIn() {
        HeadlineDetailActivity detail = open(live(1006));
        View send = detail.findViewById(R.id.btn_comment);
        // The send button is disabled while the field is empty, so the click shows no toast and
        // sends nothing.
        assertFalse(send.isEnabled());
        send.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        ((EditText) detail.findViewById(R.id.et_comment)).setText("看好");
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        // An unauthenticated read of headline 1006's comments still reports a total of 0, which
        // shows the signed-out send did not reach the server.
        assertTrue(get("api/v1/text/comment?type=1&id=1006", "").contains("\"total\":0"));
    }

    @Test
    public void refusedCollectionIsNotShownAsCollected() {
        // The stub server refuses this token, so the collect request fails; the box must go back
        // to unchecked, and no toast appears.
        MyApp.token = "expired";
        try {
            CheckBox box = open(live(1006)).findViewById(R.id.img_detail_collection);
            box.performClick();
            Backend.waitFor(() -> !box.isChecked());
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            MyApp.token = "";
        }
    }

    /** Opens the headline as the comment button of a headline row does. */
    private static HeadlineDetailActivity open(Data.Live live) {
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        // Serialising the server record and reading it back as InfoData copies the fields whose
        // JSON names match.
        bundle.putParcelable("info", gson.fromJson(gson.toJson(live), InfoData.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeadlineDetailActivity.class)
                .putExtra("bundle", bundle);
        // setup() takes the activity through create, start, resume and becoming visible before the
        // test uses it.
        return Robolectric.buildActivity(HeadlineDetailActivity.class, intent).setup().get();
    }

    private static Data.Live live(int id) {
        // A linear search of the stub data; a missing id fails the test with an AssertionError.
        for (Data.Live live : Server.data.lives) {
            if (live.id == id) {
                return live;
            }
        }
        throw new AssertionError("no headline " + id);
    }
}
