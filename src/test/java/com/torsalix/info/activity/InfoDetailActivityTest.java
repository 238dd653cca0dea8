/*
 * Robolectric tests for InfoDetailActivity, plus static helpers that the other share tests use:
 * text reads a TextView, installShareTargets makes the share apps resolvable, signUp registers a
 * user on the stub server and returns the token, and get performs a signed-in GET. open() starts
 * the activity with the article id and image path, as the list adapter does. The article, its
 * neighbours, comments and the share image all arrive over HTTP, so the tests use Backend.waitFor,
 * which pumps the main looper until a condition holds.
 */
package com.torsalix.info.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsalix.info.Backend;
import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.base.MyApp;
import com.torsalix.info.model.RegisterData;
import com.torsalix.info.utils.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.Data;
import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article screen; also the helpers the other share tests use. */
@RunWith(RobolectricTestRunner.class)
public class InfoDetailActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void articleShowsBodyPagesCommentsCollectionAndShares() throws IOException {
        // A telephone number of its own, so this sign-up does not clash with the one in
        // HeadlineDetailActivityTest.
        String token = signUp("13900000132");
        MyApp.token = token;
        try {
            installShareTargets();
            InfoDetailActivity detail = open("504", "/newscloud/2024/06/stablecoin.png");
            // Both the article and its next neighbour load separately, so the test waits for both
            // titles before asserting.
            Backend.waitFor(() -> text(detail, R.id.title).length() > 0 && text(detail, R.id.title_down).length() > 0);
            assertEquals("稳定币的三种类型及其风险", text(detail, R.id.title));
            assertEquals("稳定币的三种类型及其风险", text(detail, R.id.tv_head_title));
            // loaded as a page, not a data: URL, which the '#' of the rewritten link would cut short
            String html = shadowOf((WebView) detail.findViewById(R.id.info_webview)).getLastLoadDataWithBaseURL().data;
            // The body is checked for an absolute image address on the image host, links rewritten
            // to '#', and no trace of the external host.
            assertTrue(html.contains("<img src=\"http://images.marketnews.example/newscloud/2024/06/stablecoin-types.png\">"));
            assertTrue(html.contains("<a href='#'>稳定币概览</a>"));
            assertFalse(html.contains("www.example.org"));
            assertEquals("需要阅读1分钟", text(detail, R.id.tv_Reading_Time));
            // The author line is the source name, "/ ", and the first ten characters of the
            // fixture's news_date, which are read from the data rather than written out.
            assertEquals("市场资讯/ " + article(504).news_date.substring(0, 10), text(detail, R.id.tv_Author));
            // The tag layout must hold exactly the article's two tags.
            assertEquals(2, ((ViewGroup) detail.findViewById(R.id.lineBreakLayout)).getChildCount());
            assertEquals("如何识别常见的数字资产诈骗", text(detail, R.id.title_up));
            assertEquals("算力是什么？从挖矿说起", text(detail, R.id.title_down));
            // The next article's view count comes from the fixture for article 503.
            assertEquals("浏览量: " + article(503).click_num, text(detail, R.id.tv_reading_volume_down));

            detail.findViewById(R.id.tv_comment).performClick();
            ((EditText) detail.findViewById(R.id.et_comment)).setText("讲得很清楚");
            detail.findViewById(R.id.btn_comment).performClick();
            RecyclerView comments = detail.findViewById(R.id.list_view_info_detail);
            Backend.waitFor(() -> comments.getChildCount() > 0);
            assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
            assertEquals("全部评论(1)", text(detail, R.id.tv_comment_count));
            assertEquals("讲得很清楚", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

            detail.findViewById(R.id.img_detail_collection).performClick();
            Backend.waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
            // On the server side, the type 2 collection list for this token must contain article
            // 504.
            Backend.waitFor(() -> get("api/v1/user/collection?type=2", token).contains("[504]"));

            // QQ, WeChat, moments, Weibo; WeChat waits for the share image, as the user tries again
            ViewGroup menu = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.ll_share)).getChildAt(0);
            // The arrays follow the order of the menu's children: the package each intent must
            // name and the toast each click must show.
            String[] targets = {"com.tencent.mobileqq", "com.tencent.mm", "com.tencent.mm", "com.sina.weibo"};
            String[] results = {"分享成功", "成功了", "成功了", "分享成功"};
            for (int i = 0; i < targets.length; i++) {
                View button = menu.getChildAt(i);
                // The condition reopens the menu and clicks the button on every poll; it returns
                // false while the activity shows the toast for a share image that is not ready, so
                // waitFor keeps pumping the looper until the image has loaded.
                Backend.waitFor(() -> {
                    detail.findViewById(R.id.tv_share).performClick();
                    assertTrue(menu.isShown());
                    button.performClick();
                    return !"网络加载有点慢,请稍后重试".equals(ShadowToast.getTextOfLatestToast());
                });
                assertEquals(results[i], ShadowToast.getTextOfLatestToast());
                // Each intent is removed as it is read, so the next pass sees only the one its own
                // click started.
                Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(targets[i], sent.getPackage());
                // Every target receives text containing the article's web link for id 504.
                assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.marketnews.example/news/504"));
            }

            // 上一篇 opens the newest article in place: its own tags alone, and no previous block
            detail.findViewById(R.id.ll_info_up).performClick();
            // The next article of the article now shown is the one just left, which shows the
            // neighbours were reloaded as well.
            Backend.waitFor(() -> text(detail, R.id.title).equals("如何识别常见的数字资产诈骗")
                    && text(detail, R.id.title_down).equals("稳定币的三种类型及其风险"));
            ViewGroup tags = detail.findViewById(R.id.lineBreakLayout);
            // Exactly two tags, first of them the newer article's, show that its tags replaced the
            // earlier ones instead of being added to them.
            assertEquals(2, tags.getChildCount());
            assertEquals("安全", ((TextView) tags.getChildAt(0)).getText().toString());
            assertEquals(2, ((ViewGroup) detail.findViewById(R.id.lineBreakLayout_down)).getChildCount());
            // The newest article has no previous article, so the previous block is hidden.
            assertEquals(View.GONE, detail.findViewById(R.id.ll_up).getVisibility());
        } finally {
            MyApp.token = "";
        }
    }

    @Test
    public void signedOutWithoutShareImageAndNextArticleOpensInPlace() {
        // No token is set, so this test runs signed out.
        installShareTargets();
        // an image that cannot load, so there is nothing to share yet
        InfoDetailActivity detail = open("503", "http://unreachable.example/503.png");
        Backend.waitFor(() -> text(detail, R.id.title_down).length() > 0);
        ViewGroup menu = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.ll_share)).getChildAt(0);
        // Children 1 to 3 each need the share image, so each must show the not-ready toast;
        // resetting the toasts first keeps one click's toast from passing for the next.
        for (int i = 1; i < 4; i++) {
            ShadowToast.reset();
            menu.getChildAt(i).performClick();
            assertEquals("网络加载有点慢,请稍后重试", ShadowToast.getTextOfLatestToast());
        }
        // None of the three clicks started a share.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        CheckBox collect = detail.findViewById(R.id.img_detail_collection);
        collect.performClick();
        // Signed out, collecting shows the log-in toast and the box stays unchecked.
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertFalse(collect.isChecked());

        detail.findViewById(R.id.ll_info_down).performClick();
        // The following article opens in the same activity; its title and then its own next title
        // must both arrive.
        Backend.waitFor(() -> text(detail, R.id.title).equals("交易平台手续费怎么算？新手常见的五个问题"));
        Backend.waitFor(() -> text(detail, R.id.title_down).equals("一文读懂区块链钱包：热钱包与冷钱包有什么不同"));
        // After moving forward, the article that was open, 503, becomes the previous one, with its
        // two tags.
        assertEquals("算力是什么？从挖矿说起", text(detail, R.id.title_up));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.lineBreakLayout_up)).getChildCount());
        assertEquals("币市观察/ " + article(502).news_date.substring(0, 10), text(detail, R.id.tv_Author));
    }

    /** Opens the article as InfoAdapter does. */
    private static InfoDetailActivity open(String id, String img) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class)
                .putExtra("id", id).putExtra("img", img);
        return Robolectric.buildActivity(InfoDetailActivity.class, intent).setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        // The cast fails with ClassCastException if the id does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Data.Article article(int id) {
        // A linear search of the stub data; a missing id fails the test.
        for (Data.Article article : Server.data.articles) {
            if (article.content_id == id) {
                return article;
            }
        }
        throw new AssertionError("no article " + id);
    }

    /**
     * Makes WeChat, QQ and Weibo "installed": each package, signed (the WeChat SDK reads the
     * signature), gets an activity taking ACTION_SEND.
     */
    static void installShareTargets() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String name : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            // Each package gets the same fixed signature.
            app.signatures = new Signature[]{new Signature("0123456789abcdef")};
            packages.installPackage(app);
            ComponentName share = new ComponentName(name, name + ".Share");
            packages.addActivityIfNotPresent(share);
            // Default category with any MIME type, so an ACTION_SEND intent of any type aimed at
            // one of these packages resolves to its Share activity.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
            packages.addIntentFilterForActivity(share, filter);
        }
    }

    /** Registers the telephone (password abc123) on the server; the session token. */
    static String signUp(String telephone) throws IOException {
        // The password is sent as the MD5 hex of "abc123", and the token is read from the JSON
        // reply through RegisterData.
        Request request = new Request.Builder().url(Config.apiBaseUrl + "api/v1/users/register")
                .post(new FormBody.Builder().add("telephone", telephone).add("password", MD5Utils.md5Hex("abc123")).build())
                .build();
        return new Gson().fromJson(call(request), RegisterData.class).getToken();
    }

    /** A signed-in GET on the user API; the body. */
    static String get(String path, String token) {
        try {
            // The token goes in a Basic Authorization header as the user name, with "x" as the
            // password.
            return call(new Request.Builder().url(Config.apiBaseUrl + path)
                    .header("Authorization", okhttp3.Credentials.basic(token, "x")).build());
        } catch (IOException e) {
            // The IOException becomes an AssertionError, so lambdas passed to waitFor can call get
            // without handling checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static String call(Request request) throws IOException {
        // try-with-resources closes the response once the body has been read as a string.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** An article withdrawn since the list loaded: its image comes, its text never does. */
    @Test
    public void weiboWaitsForTheArticleText() {
        installShareTargets();
        InfoDetailActivity detail = open("599", "/newscloud/2024/06/stablecoin.png");
        ViewGroup menu = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.ll_share)).getChildAt(0);
        // Child 1 needs only the image, so the test clicks it until its share succeeds.
        Backend.waitFor(() -> {
            menu.getChildAt(1).performClick();
            return "成功了".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
        // Child 3 also needs the article text, which never arrives, so it shows the not-ready
        // toast and starts no share.
        menu.getChildAt(3).performClick();
        assertEquals("网络加载有点慢,请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
