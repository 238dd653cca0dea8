package com.torsalix.info.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.torsalix.info.utils.StatusBarUtils;

/**
 * Base of the app's screens: onCreate runs initLayout, registerToContainer and initData, in that
 * order. Subclasses handle their clicks in onClick.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected StatusBarUtils statusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        registerToContainer(savedInstanceState);
        initData();
    }

    /**
     * Runs before any setContentView: window features, status bar, extras.
     */
    protected abstract void initLayout();

    /**
     * Sets the content view and looks up the views.
     */
    protected abstract void registerToContainer(Bundle savedInstanceState);

    /**
     * Fills the views found in registerToContainer.
     */
    protected abstract void initData();
}
