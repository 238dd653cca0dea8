/*
 * Receives broadcasts and ignores them, because onReceive has an empty body.
 */
package com.torsalix.info.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyFragmentReceiver extends BroadcastReceiver {

    public MyFragmentReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
