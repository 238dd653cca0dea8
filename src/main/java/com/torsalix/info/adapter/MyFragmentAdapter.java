/*
 * Supplies a pager with one new MarketItemFragment per entry in titles; the same array sets both
 * the page count and the tab titles.
 */
package com.torsalix.info.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torsalix.info.fragment.MarketItemFragment;

public class MyFragmentAdapter extends FragmentPagerAdapter {

    private String[] titles = {"天九", "地八", "人七", "和五"};

    public MyFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = new MarketItemFragment();

        // Each new page gets its title and index as arguments, under the keys title and position.
        Bundle args = new Bundle();
        args.putString("title", titles[position]);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
