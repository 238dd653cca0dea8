/*
 * Handles push-notification broadcasts by comparing the intent's action string with four fixed
 * actions. A received custom message has its text printed from the extras. A received notification
 * is reported on standard output. An opened notification shows a toast and launches MainActivity.
 * Registration does nothing, and any other action is logged as unhandled.
 */
package com.torsalix.info.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.torsalix.info.activity.MainActivity;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The action is logged before dispatch, so even unhandled actions leave a trace in the
		// log.
		Log.d(LOG_TAG, "onReceive - " + intent.getAction());
		//如果intent的动作是注册返回动作
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

			System.out.println("收到了自定义消息。消息内容是："
					+ bundle.getString("cn.jpush.android.MESSAGE"));

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {

			System.out.println("收到了通知");

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Toast.makeText(context,"点开了通知",Toast.LENGTH_SHORT).show();
			// Launches the main screen when the user taps a notification.
			Intent openIntent = new Intent(context, MainActivity.class);
			// A receiver's context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
			// to start an activity from such a context.
			openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(openIntent);

		 } else {
			Log.d(LOG_TAG, "Unhandled intent - " + intent.getAction());
		}
	}
}
