/*
 * Shows the about screen: it tints the status bar to the title colour and fills the version label
 * with the app's version name, prefixed with V.
 */
package com.torsalix.info.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torsalix.info.R;
import com.torsalix.info.base.BaseActivity;
import com.torsalix.info.utils.AppUtils;
import com.torsalix.info.utils.StatusBarUtils;

public class AboutUsActivity extends BaseActivity {
    private StatusBarUtils statusBarUtils;
    private TextView versionView;
    private String version;

    @Override
    protected void initLayout() {
        statusBarUtils=new StatusBarUtils();
        statusBarUtils.setStatusBarColor(this,R.color.color_title_bg);
        version=AppUtils.getVersionName(this);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void registerToContainer(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_us);
        versionView=findViewById(R.id.tv_version);
        // This uses the version set in initLayout, so initLayout must run first; if it has not,
        // string concatenation turns the null into the label Vnull.
        versionView.setText("V"+version);

    }

    @Override
    protected void initData() {

    }
}
