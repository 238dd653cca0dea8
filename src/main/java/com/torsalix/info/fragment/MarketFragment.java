/*
 * Builds the market tab's pager. onCreateView inflates the layout and gives the ViewPager a
 * MyFragmentAdapter backed by the child fragment manager, then links the tab strip to the pager.
 */
package com.torsalix.info.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsalix.info.R;
import com.torsalix.info.adapter.MyFragmentAdapter;
import com.flyco.tablayout.SlidingTabLayout;

/**
 * The market tab: one MarketItemFragment page per coin, under a tab strip.
 */
public class MarketFragment extends Fragment {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, container, false);
        viewPager = view.findViewById(R.id.market_viewpager);
        tabLayout = view.findViewById(R.id.market_tablayout);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager()));
        // The adapter is set first because the tab strip builds its tabs from the pager's adapter.
        tabLayout.setViewPager(viewPager);
        return view;
    }
}
