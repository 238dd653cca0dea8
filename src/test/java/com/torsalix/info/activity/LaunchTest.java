/*
 * Robolectric tests of the launch path: the splash screen, tab switching on the main screen, the
 * back-twice exit and rebuilding after a state save. Each test first calls Backend.start(), then
 * drives activities through Robolectric controllers. Screens the code starts are read back from
 * the application shadow. Fragment transactions are run by idling the main looper before any
 * fragment is inspected. The helper visibleFragment finds the fragment on screen in the main
 * container, and pressBack sends one back key press after clearing the last toast.
 */
package com.torsalix.info.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.torsalix.info.Backend;
import com.torsalix.info.R;
import com.torsalix.info.fragment.GuideFragment;
import com.torsalix.info.fragment.HeadlineFragment;
import com.torsalix.info.fragment.HeadlineListTest;
import com.torsalix.info.fragment.InfoFragment;
import com.torsalix.info.fragment.MarketFragment;
import com.torsalix.info.fragment.MeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Application shadow that records activity starts; getNextStartedActivity pops the oldest
     * recorded intent, so each call sees a start only once.
     */
    private ShadowApplication app;

    @Before
    public void setUp() {
        Backend.start();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void splashWaitsOnFirstRunOnlyThenEveryTabShowsAndKeepsItsFragment() {
        // On a first run the splash defers its start, so nothing may be queued right after setup;
        // the null check proves the delay.
        FristActivity splash = Robolectric.buildActivity(FristActivity.class).setup().get();
        assertNull(app.getNextStartedActivity());
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The first-run path hands MainActivity quit "2", the same extra UpdateCheckTest's launch
        // uses.
        assertEquals("2", next[0].getStringExtra("quit"));
        assertTrue(splash.isFinishing());

        // A later run goes on at once.
        FristActivity again = Robolectric.buildActivity(FristActivity.class).setup().get();
        // There is no waitFor here: the start must already be queued when setup returns.
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        // Built from the splash's own intent, so the main screen sees the same extras a real
        // launch gives it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // The two arrays run in parallel: clicking tabs[i] must show an instance of fragments[i].
        int[] tabs = {R.id.rb_info, R.id.rb_market, R.id.rb_guide, R.id.rb_me, R.id.rb_headline};
        Class<?>[] fragments = {InfoFragment.class, MarketFragment.class, GuideFragment.class,
                MeFragment.class, HeadlineFragment.class};
        Fragment[] seen = new Fragment[tabs.length];
        View[] views = new View[tabs.length];
        // Round 0 records each tab's fragment and view. Round 1 clicks the tabs again in the same
        // order and requires the very same objects, so switching back to a tab must reuse its
        // fragment and view rather than build new ones.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < tabs.length; i++) {
                main.findViewById(tabs[i]).performClick();
                // Lets the posted fragment transaction run; without it the old tab could still be
                // the visible one.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Fragment shown = visibleFragment(main);
                // isShown also requires every ancestor to be visible, which a fragment left hidden
                // under the container would fail.
                assertTrue(shown.getView().isShown());
                if (round == 0) {
                    assertEquals(fragments[i], shown.getClass());
                    seen[i] = shown;
                    views[i] = shown.getView();
                } else {
                    assertSame(seen[i], shown);
                    assertSame(views[i], shown.getView());
                }
            }
        }
    }

    @Test
    public void indexOneOpensMeTabAndBackTwiceWithinTwoSecondsExits() {
        // As LoginActivity returns to the Me tab.
        Bundle bundle = new Bundle();
        // Index 1 selects the Me tab, as the checks below show.
        bundle.putInt("index", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("quit", "1").putExtra("nameBundle", bundle);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MeFragment.class, visibleFragment(main).getClass());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_me)).isChecked());

        // No clock is advanced between the two presses, so the second always falls within the
        // two-second window.
        pressBack(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        // pressBack cleared the toast, so null proves the second press showed no new toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        // Exiting starts MainActivity again with quit "0", and a main screen built from that
        // intent finishes during setup.
        Intent quit = app.getNextStartedActivity();
        assertEquals("0", quit.getStringExtra("quit"));
        assertTrue(Robolectric.buildActivity(MainActivity.class, quit).setup().get().isFinishing());
    }

    private static void pressBack(MainActivity main) {
        // Clearing first means getTextOfLatestToast reports only what this press produced.
        ShadowToast.reset();
        // Only ACTION_DOWN is dispatched; the assertions show this is enough to trigger the exit
        // logic.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static Fragment visibleFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The id check skips fragments held in other containers, for example pages nested
            // inside a tab.
            if (fragment.getId() == R.id.frameLayout && fragment.isVisible()) {
                return fragment;
            }
        }
        // Failing here, rather than returning null, makes a missing fragment fail the test with a
        // clear message.
        throw new AssertionError("no fragment shown");
    }

    /** Recreated (a rotation, say), the main screen keeps its tabs: the one shown stays, none is added twice. */
    @Test
    public void recreatedMainScreenKeepsItsTabs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rb_info).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Bundle state = new Bundle();
        // Steps taken in the order a real recreation uses; the saved bundle is then given to the
        // new instance's setup.
        controller.pause().stop().saveInstanceState(state).destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A count above two would mean the new instance added its own fragments on top of the
        // restored ones.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        assertEquals(InfoFragment.class, visibleFragment(main).getClass());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_info)).isChecked());

        main.findViewById(R.id.rb_headline).performClick();
        // The page it returns must be on screen, proving the headline tab still works after the
        // rebuild.
        Fragment page = HeadlineListTest.openTab(main, 0);
        assertEquals(HeadlineFragment.class, visibleFragment(main).getClass());
        assertTrue(page.getView().isShown());
    }
}
