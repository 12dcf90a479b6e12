/*
 * Requests a push registration id from the platform's push service and receives the reply.
 * onReceive stores the id through SdkData and queues a RegistrationIntentService job, which
 * reports it to the SDK's servers. requestRegistrationId and onReceive are linked only through the
 * system broadcast, so the id arrives asynchronously, if it arrives at all. broadcastFeedback is a
 * separate helper for in-app broadcasts.
 */
package com.ralnevan.sdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.alarm.RegistrationIntentService;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.util.Logger;

import java.util.HashMap;

/**
 * The push channel: asks Google's push service for a registration id and receives it
 * (com.google.android.c2dm.intent.REGISTRATION).
 */
public class DeliveryChannel extends BroadcastReceiver {
	private static final String TAG = "DeliveryChannel";

	public static String getChannelType() {
		return "GCM";
	}

	/**
	 * Sends a broadcast that only the host app's own receivers get, with one extra when a name is
	 * given.
	 */
	public static void broadcastFeedback(Context context, String action, String name, String value) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		if (name != null)
			intent.putExtra(name, value);
		context.sendBroadcast(intent);
	}

	public static void requestRegistrationId(Context context) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		// The "app" extra is a broadcast PendingIntent created by this app, which lets the push
		// service identify the requesting app; its target intent is empty.
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		// The sender id comes from manifest meta-data and is null when that key is absent.
		intent.putExtra("sender", SdkData.getSenderId(context));
		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing registration_id means the reply is an error, and the reason is in the "error"
		// extra.
		String registrationId = intent.getStringExtra("registration_id");
		if (registrationId != null) {
			Logger.event(Logger.LogEvent.C2DM_REG, "success", registrationId);
			SdkData.setRegistrationId(context, registrationId);
			// let the Ralnevan servers learn the new id
			RegistrationQueueManger.getRegistrationQueue(context).add(
					new RegistrationIntentService(), new HashMap<String, String>());
		} else {
			Logger.event(Logger.LogEvent.C2DM_ERROR, "failed", intent.getStringExtra("error"));
		}
	}
}
