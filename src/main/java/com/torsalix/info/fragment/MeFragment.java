/*
 * Shows the account state read from the "loginToken" preferences and handles the tab's taps.
 * showUser runs on every onResume. It copies the stored token into the token field and into
 * MyApp.token, then shows either the user name with a logout button or a sign-in label without
 * one. onClick uses the token field to decide whether a tap on the user line opens the phone
 * login. logout sends the token as Basic authorization; on success it deletes the stored account
 * and calls showUser, so the tab switches to its signed-out state.
 */
package com.torsalix.info.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.activity.me.AboutUsActivity;
import com.torsalix.info.activity.me.CollectionActivity;
import com.torsalix.info.activity.me.FeedbackActivity;
import com.torsalix.info.activity.me.LoginPhoneActivity;
import com.torsalix.info.base.MyApp;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * The me tab: the signed-in user or the way to sign in, entries to collections, feedback and
 * about, and logout.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
    private FragmentActivity activity;
    private TextView userView;
    private LinearLayout collectionLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout aboutLayout;
    private Button logoutButton;
    // Written by LoginActivity and SMSLoginActivity: "token", "username", "telephone".
    private SharedPreferences loginPrefs;
    /**
     * An empty string means signed out. It is set only by showUser and read by onClick and logout.
     */
    private String token = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The preferences must be opened here in onCreate, before onResume's showUser reads them.
        loginPrefs = activity.getSharedPreferences("loginToken", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        userView = view.findViewById(R.id.tv_me_user);
        collectionLayout = view.findViewById(R.id.ll_me_collection);
        feedbackLayout = view.findViewById(R.id.ll_me_feedback);
        aboutLayout = view.findViewById(R.id.ll_me_about);
        logoutButton = view.findViewById(R.id.btn_logout);
        // This fragment is the one listener for all five views; onClick tells them apart by view
        // id.
        userView.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login screens come back here, so the stored account is read again each time.
        showUser();
    }

    private void showUser() {
        token = loginPrefs.getString("token", "");
        MyApp.token = token;
        // A missing stored token reads back as "", so it also shows the sign-in label and hides
        // logout.
        if (token.equals("")) {
            userView.setText("登录/注册");
            logoutButton.setVisibility(View.GONE);
        } else {
            userView.setText(loginPrefs.getString("username", ""));
            logoutButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_me_user:
                // When the user is signed in, tapping the name line does nothing.
                if (token.equals("")) {
                    startActivity(new Intent(activity, LoginPhoneActivity.class));
                }
                break;
            case R.id.ll_me_collection:
                startActivity(new Intent(activity, CollectionActivity.class));
                break;
            case R.id.ll_me_feedback:
                startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.ll_me_about:
                startActivity(new Intent(activity, AboutUsActivity.class));
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    private void logout() {
        String url = Config.apiBaseUrl + Config.logoutPath;
        // Basic scheme: token as user name, "x" as password.
        String value = token + ":x";
        // Example: token "abc" becomes "abc:x" and is sent as "Basic YWJjOng=". NO_WRAP keeps the
        // encoded value on one line with no trailing newline.
        String authorization = "Basic " + new String(Base64.encode(value.getBytes(), Base64.NO_WRAP));
        OkGo.<String>get(url)
                .tag(this)
                .headers("Authorization", authorization)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The stored account is cleared only on a successful reply; on error the
                        // user stays signed in locally. commit writes synchronously, so the
                        // showUser call below reads the cleared values.
                        loginPrefs.edit()
                                .remove("token")
                                .remove("username")
                                .remove("telephone")
                                .commit();
                        // Cleared directly for other screens. showUser would also set it from the
                        // now-empty preferences.
                        MyApp.token = "";
                        showUser();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常" + response);
                    }
                });
    }
}
