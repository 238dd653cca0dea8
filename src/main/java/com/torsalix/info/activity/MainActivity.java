/*
 * Hosts five bottom-bar tabs as fragments in one container, switching by hiding the current
 * fragment and showing or adding the target. onCreate reads the launch intent: a "quit" extra of
 * "0" finishes it, "2" starts an update check, and an "index" of 1 in the "nameBundle" bundle
 * starts on the me tab instead of headline. initViews builds the fragments before initNavIcons
 * sizes the icons and checks the matching radio button. The update check fetches version JSON with
 * OkGo and shows a download dialog when the versions differ and a link is known. A second back
 * press within two seconds finishes and relaunches with quit "0".
 */
package com.torsalix.info.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.fragment.GuideFragment;
import com.torsalix.info.fragment.HeadlineFragment;
import com.torsalix.info.fragment.InfoFragment;
import com.torsalix.info.fragment.MarketFragment;
import com.torsalix.info.fragment.MeFragment;
import com.torsalix.info.model.Version;
import com.torsalix.info.service.AppUpdataManger;
import com.torsalix.info.utils.AppUtils;
import com.torsalix.info.utils.StatusBarUtils;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private static final String LOG_TAG = "TAG";
    private RadioGroup bottomBar;
    private RadioButton headlineRadio;
    private RadioButton infoRadio;
    private RadioButton meRadio;
    private RadioButton marketRadio;
    private RadioButton guideRadio;

    private InfoFragment infoFragment;
    private HeadlineFragment headlineFragment;
    private MeFragment meFragment;
    private MarketFragment marketFragment;
    private GuideFragment guideFragment;
    /**
     * The fragment now visible in the container; switchFragment hides it before showing the next
     * one.
     */
    private Fragment currentFragment;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private StatusBarUtils statusBarUtils;
    private AppUpdataManger appUpdateManager;
    private int tabIndex;
    private Intent intent;
    private Bundle extraBundle;
    /**
     * Kept across update checks, so a reply with an empty link can still use a link from an
     * earlier reply.
     */
    private String downloadUrl;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        intent = getIntent();
        if (intent != null) {
            extraBundle = intent.getBundleExtra("nameBundle");
            String quit = intent.getStringExtra("quit");
            // The quit flag lets this activity be relaunched purely to close ("0") or to check for
            // updates ("2"); other values are ignored.
            if (quit != null && !quit.equals("")) {
                if (quit.equals("0")) {
                    finish();
                }
                if (quit.equals("2")) {
                    checkUpdate();
                }
            }
        }

        // Without the bundle, tabIndex stays 0 and the headline tab is used.
        if (extraBundle != null) {
            tabIndex = extraBundle.getInt("index", 0);
        }
        // initNavIcons uses the radio buttons bound in initViews, so this order is required.
        initViews();
        //初始化底部导航栏图标大小
        initNavIcons();
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();

        bottomBar = (RadioGroup)findViewById(R.id.bottom_navigation_bar);
        headlineRadio = (RadioButton)findViewById(R.id.rb_headline);
        infoRadio = (RadioButton)findViewById(R.id.rb_info);
        meRadio = (RadioButton)findViewById(R.id.rb_me);
        marketRadio = (RadioButton)findViewById(R.id.rb_market);
        guideRadio = (RadioButton)findViewById(R.id.rb_guide);
        headlineRadio.setOnClickListener(this);
        infoRadio.setOnClickListener(this);
        meRadio.setOnClickListener(this);
        marketRadio.setOnClickListener(this);
        guideRadio.setOnClickListener(this);
        initFragments();

        statusBarUtils = new StatusBarUtils();
        StatusBarUtils.setStatusBarColor(this, R.color.color_title_bg);
    }

    private void initNavIcons() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Icons are sized from the screen width: a 1080px-wide display gives 60px icons with 10px
        // of padding above and below.
        int width = wm.getDefaultDisplay().getWidth() / 18;
        Drawable headlineDrawable = getResources().getDrawable(R.drawable.radiobutton_headline);
        headlineDrawable.setBounds(0, 0, width, width);
        headlineRadio.setCompoundDrawables(null, headlineDrawable, null, null);
        headlineRadio.setPadding(0, width / 6, 0, width / 6);

        Drawable meDrawable = getResources().getDrawable(R.drawable.radiobutton_me);
        meDrawable.setBounds(0, 0, width, width);
        meRadio.setCompoundDrawables(null, meDrawable, null, null);
        meRadio.setPadding(0, width / 6, 0, width / 6);

        Drawable marketDrawable = getResources().getDrawable(R.drawable.radiobutton_market);
        marketDrawable.setBounds(0, 0, width, width);
        marketRadio.setCompoundDrawables(null, marketDrawable, null, null);
        marketRadio.setPadding(0, width / 6, 0, width / 6);

        Drawable guideDrawable = getResources().getDrawable(R.drawable.radiobutton_guide);
        guideDrawable.setBounds(0, 0, width, width);
        guideRadio.setCompoundDrawables(null, guideDrawable, null, null);
        guideRadio.setPadding(0, width / 6, 0, width / 6);

        Drawable infoDrawable = getResources().getDrawable(R.drawable.radiobutton_info);
        infoDrawable.setBounds(0, 0, width, width);
        infoRadio.setCompoundDrawables(null, infoDrawable, null, null);
        infoRadio.setPadding(0, width / 6, 0, width / 6);
        // tabIndex 为 1 时为我的页面
        if (tabIndex == 1) {
            // This applies the same tabIndex rule as initFragments, so the checked button matches
            // the fragment first shown.
            bottomBar.check(R.id.rb_me);
        } else {
            bottomBar.check(R.id.rb_headline);
        }
    }

    private void initFragments() {
        headlineFragment = new HeadlineFragment();
        infoFragment = new InfoFragment();
        meFragment = new MeFragment();
        marketFragment = new MarketFragment();
        guideFragment = new GuideFragment();
        // A recreated activity (after a rotation, say) gets its tabs back from the fragment
        // manager, hidden or shown as they were: those are kept, and none is added over them.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof HeadlineFragment) {
                headlineFragment = (HeadlineFragment) restored;
            } else if (restored instanceof InfoFragment) {
                infoFragment = (InfoFragment) restored;
            } else if (restored instanceof MeFragment) {
                meFragment = (MeFragment) restored;
            } else if (restored instanceof MarketFragment) {
                marketFragment = (MarketFragment) restored;
            } else if (restored instanceof GuideFragment) {
                guideFragment = (GuideFragment) restored;
            }
            // The last restored fragment that is not hidden becomes the current one.
            if (!restored.isHidden()) {
                currentFragment = restored;
            }
        }
        if (currentFragment != null) {
            return;
        }
        // A fresh start adds only the starting tab; the other fragments are added the first time
        // switchFragment targets them.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (tabIndex == 1) {
            fragmentTransaction.add(R.id.frameLayout, meFragment).commit();
            currentFragment = meFragment;
        } else {
            fragmentTransaction.add(R.id.frameLayout, headlineFragment).commit();
            currentFragment = headlineFragment;
        }
    }

    /**
     * Tapping the tab already shown does nothing. For example, from headline, tapping market hides
     * headline and adds market. Tapping headline afterwards hides market and shows headline, which
     * is already added.
     */
    private void switchFragment(Fragment targetFragment) {
        if (currentFragment != targetFragment) {
            // 判断对应Fragment是否添加，若添加则隐藏其他的Fragment，并显示对应的，若未添加，则先隐藏其他的，再添加该Fragment
            if (!targetFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(currentFragment).add
                        (R.id.frameLayout, targetFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(currentFragment).show(
                        targetFragment).commit();
            }
            currentFragment = targetFragment;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_headline:
                switchFragment(headlineFragment);
                break;
            case R.id.rb_info:
                switchFragment(infoFragment);
                break;
            case R.id.rb_me:
                switchFragment(meFragment);
                break;
            case R.id.rb_market:
                switchFragment(marketFragment);
                break;
            case R.id.rb_guide:
                switchFragment(guideFragment);
                break;
        }
    }

    /**
     * 检测版本更新
     */
    private void checkUpdate() {
        // The query sends type "1" to the version endpoint.
        String url = Config.apiBaseUrl + Config.versionPath;
        HttpParams httpParams = new HttpParams();
        httpParams.put("type", "1");
        OkGo.<String>get(url).tag(this).params(httpParams).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                Gson gson = new Gson();
                // Replies with any other HTTP status are ignored without a message.
                if (response.code() == 200) {
                    final Version version = gson.fromJson(json, Version.class);
                    String code = version.getCode();
                    Log.e(LOG_TAG, "onSuccess: " + code);
                    // Only a reply whose code field is "0" goes on to the version comparison.
                    if (code.equals("0")) {
                        final String localVersion = AppUtils.getVersionName(MainActivity.this);
                        // An empty link leaves the earlier downloadUrl in place; while none was
                        // ever set there is nothing to download, and no dialog shows.
                        if (!version.getDownload_link().equals("")) {
                            downloadUrl = version.getDownload_link();
                        }
                        // The comparison is plain string inequality, so local "1.2.0" against
                        // server "1.3.0" opens the dialog, and so would any other different
                        // string.
                        if (!localVersion.equals(version.getVersion()) && downloadUrl != null) {
                            //有更新弹出dialog
                            showUpdateDialog();
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("error","错误异常" + response);
            }
        });
    }

    //版本更新sdk
    private void showUpdateDialog() {
        // Downloads the package from downloadUrl with a titled dialog, showing progress in a
        // notification that uses the app logo and a ringtone.
        AllenVersionChecker.getInstance()
                .downloadOnly(UIData.create()
                        .setDownloadUrl(downloadUrl)
                        .setTitle("版本更新")
                        .setContent("爷~赏脸更新一下呗？新版本好好用哦~"))
                .setNotificationBuilder(NotificationBuilder.create()
                        .setRingtone(true)
                        .setIcon(R.mipmap.logo)
                        .setTicker("星闻下载")
                        .setContentTitle("星闻下载")
                        .setContentText("星闻下载"))
                .executeMission(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回键事件
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //二次点击返回键 退出
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                // After this toast, a second press within 2000 ms exits. For example, presses at 0
                // ms and 1500 ms exit, while presses at 0 ms and 2500 ms show the toast again and
                // restart the window.
                Toast.makeText(getApplicationContext(),"再按一次退出程序",Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }else{
                finish();
                // The relaunched instance sees quit "0" in onCreate and finishes itself.
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("quit", "0");
                startActivity(intent);
            }
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng pairs onResume with the onPause below to track this activity's sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
