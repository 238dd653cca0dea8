/*
 * Robolectric tests for the Me tab and the about page, run against the backend that
 * Backend.start() brings up before each test. The main test signs in through LoginActivity, checks
 * the user label, posts a comment, opens two entries, then logs out and confirms the old token is
 * refused by the server. The same class holds helpers that other account tests share: prefs(),
 * started(), api() and signUp(). Activity starts are kept in a queue, so each click that opens a
 * screen must be followed by one started() call, in the same order.
 */
package com.torsalix.info.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsalix.info.Backend;
import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.activity.InfoDetailActivity;
import com.torsalix.info.activity.MainActivity;
import com.torsalix.info.base.MyApp;
import com.torsalix.info.model.RegisterData;
import com.torsalix.info.utils.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab and about; also the helpers the other account tests share. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void meTabShowsUserOpensEntriesAndLogsOut() throws IOException {
        LoginTest.register("13900000011");
        // Clears the in-memory token, so the sign-in below starts signed out even if an earlier
        // test in this JVM left a static token behind.
        MyApp.token = "";
        // The number goes in as an intent extra, so only the password field is filled in by hand.
        Intent signIn = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("telephone", "13900000011");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        // the login screen reopens the main screen on this tab; 快讯 is not visited
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started()).setup().get();
        // Lets the main looper run for 100 ms so the tab can bind the signed-in user before its
        // views are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The token is saved now because logout clears it, and the end of the test sends it again
        // to show the server no longer accepts it.
        String token = prefs().getString("token", "");
        TextView user = main.findViewById(R.id.tv_me_user);
        View logout = main.findViewById(R.id.btn_logout);
        // The label is built from the last four digits of the number: 13900000011 gives 用户0011.
        assertEquals("用户0011", user.getText().toString());
        assertTrue(logout.isShown());

        // 资讯 → an article → a comment, posted with that sign-in
        main.findViewById(R.id.rb_info).performClick();
        // A one-element array, because the lambda can only capture an effectively final local; it
        // also passes the found list out of the wait.
        ListView[] list = new ListView[1];
        Backend.waitFor(() -> (list[0] = main.findViewById(R.id.info_listview)) != null && list[0].getChildCount() > 0);
        list[0].getChildAt(0).findViewById(R.id.item).performClick();
        // The article's intent carries the "id" extra, which is used later to read its comments
        // back from the server.
        Intent article = started();
        InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, article).setup().get();
        detail.findViewById(R.id.tv_comment).performClick();
        ((EditText) detail.findViewById(R.id.et_comment)).setText("登录后评论");
        detail.findViewById(R.id.btn_comment).performClick();
        Backend.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the comments straight from the server without auth, so the check fails unless the
        // post really reached it.
        assertTrue(api("GET", "api/v1/text/comment?type=2&id=" + article.getStringExtra("id"), null, null).contains("登录后评论"));

        main.findViewById(R.id.ll_me_collection).performClick();
        assertEquals(CollectionActivity.class.getName(), started().getComponent().getClassName());
        main.findViewById(R.id.ll_me_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), started().getComponent().getClassName());

        logout.performClick();
        // Logout updates the label asynchronously, so the test waits for it instead of checking at
        // once.
        Backend.waitFor(() -> user.getText().toString().equals("登录/注册"));
        assertFalse(logout.isShown());
        assertEquals("", prefs().getString("token", ""));
        assertEquals("", MyApp.token);
        // OkHttp returns the body even on an error status, so a refused token shows up as a quoted
        // "401" in the text; "x" is only the password half of the Basic pair.
        assertTrue(api("GET", "api/v1/user/collection", null, token + ":x").contains("\"401\""));
        // Once signed out, tapping the user label leads to the phone login screen instead of the
        // profile.
        user.performClick();
        assertEquals(LoginPhoneActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionName() {
        openMeTab().findViewById(R.id.ll_me_about).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, started()).setup().get();
        assertEquals("V1.0.7", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    private static MainActivity openMeTab() {
        // A new MainActivity on each call; the looper idle lets the Me tab bind before the caller
        // clicks its entries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return main;
    }

    static SharedPreferences prefs() {
        // The same "loginToken" file in which signUp() stores the token, username and telephone.
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginToken", Context.MODE_PRIVATE);
    }

    /** The next activity the app started, once it has. */
    static Intent started() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so a second call waits for the
        // next start.
        Backend.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A direct call to the user API (form body or null; auth "user:password" or null); the body. */
    static String api(String method, String path, String form, String auth) throws IOException {
        // A null form gives a null body, which OkHttp requires for GET; otherwise the text is sent
        // as a form-encoded body.
        Request.Builder request = new Request.Builder().url(Config.apiBaseUrl + path)
                .method(method, form == null ? null : RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form));
        if (auth != null) {
            // Splits at the first colon: "tok:x" becomes user "tok" and password "x". An auth
            // string with no colon throws StringIndexOutOfBoundsException.
            request.header("Authorization", Credentials.basic(auth.substring(0, auth.indexOf(':')), auth.substring(auth.indexOf(':') + 1)));
        }
        // try-with-resources closes the response once the body has been read into a string.
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** Registers the telephone with password abc123 and stores the sign-in as the login screens do. */
    static String signUp(String telephone) throws IOException {
        // The password is sent as the MD5 hex of abc123, and the JSON reply is mapped onto
        // RegisterData.
        RegisterData data = new Gson().fromJson(api("POST", "api/v1/users/register",
                "telephone=" + telephone + "&password=" + MD5Utils.md5Hex("abc123"), null), RegisterData.class);
        // commit() writes synchronously, so a screen built right after this call reads the stored
        // sign-in.
        prefs().edit().putString("token", data.getToken()).putString("username", data.getUsername())
                .putString("telephone", telephone).commit();
        return data.getToken();
    }
}
