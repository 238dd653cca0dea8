package com.torsalix.info.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torsalix.info.Backend;
import com.torsalix.info.R;
import com.torsalix.info.fragment.GuideFragment;
import com.torsalix.info.fragment.HeadlineFragment;
import com.torsalix.info.fragment.InfoFragment;
import com.torsalix.info.fragment.MarketFragment;
import com.torsalix.info.fragment.MeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void splashOpensMainAndEveryTabShowsItsFragment() {
        FristActivity splash = Robolectric.buildActivity(FristActivity.class).setup().get();
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        int[] tabs = {R.id.rb_info, R.id.rb_market, R.id.rb_guide, R.id.rb_me, R.id.rb_headline};
        Class<?>[] fragments = {InfoFragment.class, MarketFragment.class, GuideFragment.class,
                MeFragment.class, HeadlineFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Fragment shown = visibleFragment(main);
            assertEquals(fragments[i], shown.getClass());
            assertTrue(shown.getView().isShown());
        }
    }

    private static Fragment visibleFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.frameLayout && fragment.isVisible()) {
                return fragment;
            }
        }
        throw new AssertionError("no fragment shown");
    }
}
