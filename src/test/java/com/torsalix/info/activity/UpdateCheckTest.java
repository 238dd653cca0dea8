/*
 * Tests the update check that MainActivity runs when launched with quit "2", against the stub
 * server's version field. A version that differs from the app's brings up the update dialog, and
 * its positive button opens the server's download link with ACTION_VIEW. A matching version shows
 * no dialog; this is confirmed only after the check's own log line appears.
 */
package com.torsalix.info.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.torsalix.info.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void otherServerVersionShowsTheUpdateDialogWithItsLink() {
        // The shared stub version is swapped and then restored in finally, so later tests see the
        // original value even if the wait fails. The dialog already exists by the time the value
        // is put back.
        String version = stubserver.Server.data.version;
        stubserver.Server.data.version = "1.0.8";
        try {
            launch();
            Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            stubserver.Server.data.version = version;
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
        assertEquals("爷~赏脸更新一下呗？新版本好好用哦~", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's posted work run, so the download intent is recorded before it is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The view intent's data URI must be exactly the link the server publishes.
        assertEquals(stubserver.Server.data.download_link, download.getDataString());
    }

    @Test
    public void sameVersionShowsNothing() {
        launch();
        // checkUpdate logs the reply's code once it has it.
        Backend.waitFor(() -> ShadowLog.getLogsForTag("TAG").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.equals("onSuccess: 0")));
        // Checked only once the reply is logged, so an absent dialog cannot just mean the reply is
        // still on its way.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void launch() {
        // Quit "2" is what the splash passes on a first run, the only launch case these tests use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("quit", "2");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
