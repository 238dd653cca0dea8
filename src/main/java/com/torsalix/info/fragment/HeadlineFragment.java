/*
 * Hosts five news list fragments as tabs in a ViewPager with a sliding tab bar and sets the status
 * bar colour. A broadcast with the ACTION_INIT action and a "refresh" type replaces the first
 * tab's fragment with a new Fragment1. The receiver is registered in onCreate and removed in
 * onDestroy, and MyAdapter serves pages and titles from the fragments list and the titles array,
 * which share the same indices.
 */
package com.torsalix.info.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsalix.info.R;
import com.torsalix.info.utils.ScreenUtils;
import com.torsalix.info.utils.StatusBarUtils;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class HeadlineFragment extends Fragment {
    private FragmentActivity activity;
    /**
     * Action a sender must use for refreshReceiver to get the broadcast.
     */
    public static final String ACTION_INIT = "com.info.fragment.init";
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private List<Fragment> fragments;
    //标题选项卡
    private String[] titles = {"全部", "行情", "政策", "事件", "观点"};
    private MyAdapter pagerAdapter;
    private StatusBarUtils statusBarUtils;
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Senders add a "type" extra; a broadcast without extras or without a type does nothing.
            String type = bundle == null ? "" : bundle.getString("type", "");
            switch (type) {
                case "refresh":
                    // Only the first tab gets a new Fragment1; the other tabs keep their
                    // instances (getItemPosition tells the pager which page is gone).
                    fragments.remove(0);
                    fragments.add(0, new Fragment1());
                    pagerAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        //注册刷新广播接收器
        IntentFilter filter = new IntentFilter(ACTION_INIT);
        // Registered on the activity stored here, and onDestroy unregisters from the same
        // activity, so the receiver lives as long as the fragment.
        activity.registerReceiver(refreshReceiver, filter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(refreshReceiver);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_info_list, container, false);
        //初始化布局
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tablayout);
        ScreenUtils.getScreenWidth(activity);
        tabLayout.setTabSpaceEqual(true);
        initFragments();
        return view;
    }

    /**
     * Called from onCreateView, so each new view gets five new child fragments and a new adapter
     * built on the child fragment manager.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new Fragment1());
        fragments.add(new Fragment2());
        fragments.add(new Fragment3());
        fragments.add(new Fragment4());
        fragments.add(new Fragment5());
        pagerAdapter = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // The tab bar reads its pages and titles from the pager, so the adapter must be set first.
        tabLayout.setViewPager(viewPager);
        // A limit of 5 covers the four other pages of any page, so all five stay created and keep
        // their state while the user switches tabs.
        viewPager.setOffscreenPageLimit(5);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        statusBarUtils = new StatusBarUtils();
        statusBarUtils.setStatusBarColor(activity,R.color.color_title_bg);
    }

    class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages still in the list stay where they are; a page no longer in it, such as the
            // Fragment1 removed by a refresh, returns POSITION_NONE, so the pager drops it and
            // calls getItem for that position again.
            return fragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
