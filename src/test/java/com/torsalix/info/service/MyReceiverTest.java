/*
 * Checks that the manifest registers MyReceiver as the only receiver in this package for four push
 * actions. A received message and a received notification must start no activity. An opened
 * notification must start MainActivity in a new task and show a toast. Each check comes after
 * idling the main looper for 100 ms, so the broadcasts have been handled.
 */
package com.torsalix.info.service;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.torsalix.info.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    /**
     * Prefix shared by every push action tested below.
     */
    private static final String PUSH = "cn.jpush.android.intent.";

    @Test
    public void manifestReceiverOpensMainOnNotificationOpenedOnly() {
        Application app = RuntimeEnvironment.getApplication();
        for (String action : new String[]{"REGISTRATION", "MESSAGE_RECEIVED", "NOTIFICATION_RECEIVED",
                "NOTIFICATION_OPENED"}) {
            // Restricting the intent to this app's package means only this app's manifest
            // declarations are counted.
            List<ResolveInfo> receivers = app.getPackageManager()
                    .queryBroadcastReceivers(new Intent(PUSH + action).setPackage(app.getPackageName()), 0);
            // The action name is the assertion message, so a failure says which action lacked a
            // single receiver.
            assertEquals(action, 1, receivers.size());
            assertEquals(MyReceiver.class.getName(), receivers.get(0).activityInfo.name);
        }

        app.sendBroadcast(new Intent(PUSH + "MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", "hi"));
        app.sendBroadcast(new Intent(PUSH + "NOTIFICATION_RECEIVED"));
        // Lets both broadcasts be handled before checking that neither started an activity.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(PUSH + "NOTIFICATION_OPENED"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("点开了通知", ShadowToast.getTextOfLatestToast());
    }
}
