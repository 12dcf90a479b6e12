/*
 * Receives push messages on the main thread and passes their extras, which are null when the
 * message has none, to SplashActivity.processNotifExtras.
 */
package com.telbevan.cmmnews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives push messages (com.google.android.c2dm.intent.RECEIVE) and hands their extras to
 * SplashActivity.processNotifExtras.
 */
public class RalnevanNotifier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SplashActivity.processNotifExtras(context, intent.getExtras());
	}
}
