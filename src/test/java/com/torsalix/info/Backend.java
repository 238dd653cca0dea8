package com.torsalix.info;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement backend (stubs/server) once per test run, and runs the main looper
 * while the app waits for its answers, which OkHttp's threads post there.
 * Frames come one per 16 ms of the looper's clock, as on a device: the headline rows lay
 * themselves out again on every layout pass (ListViewAdapter), which frames without a pause
 * would repeat for ever.
 * A device starts the content providers the manifest declares with the process; Robolectric builds
 * one only when the ContentResolver is asked for its authority, so start() asks for each. Picasso.get()
 * needs its PicassoProvider started.
 */
public final class Backend {

    private Backend() {
    }

    public static void start() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        stubserver.Server.start();
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
