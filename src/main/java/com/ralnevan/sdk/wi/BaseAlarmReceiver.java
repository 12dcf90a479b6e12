/*
 * Handles two kinds of broadcasts. On boot completed, it logs an event and asks AlarmScheduler to
 * make sure its alarms are alive. Any other intent is treated as an alarm whose listenerName extra
 * names an AlarmListener class. That class is instantiated by reflection; the receiver records the
 * alarm time in shared preferences, decodes the optional JSON alarmExtra into a string map and
 * calls onTrigger. The time taken is logged at debug level in a finally block.
 */
package com.ralnevan.sdk.wi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receiver of the alarm triggers. Triggers the listener for the specific listener
 * that is invoked by the alarm. Then the listener does its periodic job..
 */
public class BaseAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "AlarmReceiver";

	/**
	 * Returns the AlarmListener type class for a given listener name. The
	 * listener must have a public constructor.
	 * 
	 * @param listenerName fully qualified class name of the alarm listener
	 * @return the AlarmListener instance for the given listener name.
	 */
	private static AlarmListener getListener(String listenerName) {
		// Every handled failure, including a null name, returns null, so callers only need a null
		// check.
		try {
			AlarmListener listener = null;
			try {
				if (listenerName != null) {
					Class<?> clazz = Class.forName(listenerName);
					// newInstance needs an accessible no-argument constructor; otherwise one of
					// the exceptions below is logged.
					listener = (AlarmListener) clazz.newInstance();
				} else {
					Logger.e(TAG, "listenerName is null");
				}
			} catch (ClassNotFoundException cnfe) {
				Logger.e(TAG, "Listener class not found", cnfe);
			} catch (IllegalAccessException iae) {
				Logger.e(TAG, "Listener is not public or lacks public constructor", iae);
			} catch (InstantiationException ie) {
				Logger.e(TAG, "Could not create instance of listener", ie);
			}
			return listener;
		} catch (NoClassDefFoundError e) {
			// AlarmListener API is not available at runtime.
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is ignored entirely, including the timing log.
		if (intent != null) {
			String action = null;
			String listenerName = null;
			long startTime = System.currentTimeMillis();

			try {
				action = intent.getAction();
				// A null action falls through to the alarm branch.
				if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
					Logger.event(Logger.LogEvent.DEVICE_BOOT_COMPLETE, "");
					// Device has rebooted, let the scheduler make sure its alarms are alive again
					AlarmScheduler scheduler = new AlarmScheduler(context);
					scheduler.ensureAlive(true);
				} else {
					//just a normal alarm has been invoked
					listenerName = intent.getStringExtra("listenerName");
					AlarmListener listener = getListener(listenerName);
					if (listener != null) {
						// The time is stored before onTrigger runs, so it is recorded even if the
						// listener fails. The key is the class name plus _lastAlarm, for example
						// com.x.Foo_lastAlarm; commit writes it synchronously.
						context.getSharedPreferences(
								"com.ralnevan.WakefulIntentService",
								Context.MODE_PRIVATE).edit()
								.putLong(listener.getClass().getName() + "_lastAlarm", System.currentTimeMillis())
								.commit();

						Map<String, String> alarmExtras = null;
						// With no extra, or extra text that is not a valid JSON object, the
						// listener receives a null map.
						if (intent.hasExtra("alarmExtra")) {
							try {
								JSONObject extra = new JSONObject(intent.getStringExtra("alarmExtra"));
								alarmExtras = new HashMap<String, String>();
								Iterator<String> iter = extra.keys();
								while (iter.hasNext()) {
									String key = iter.next();
									// getString turns numbers and nested values into their string
									// forms, so every value reaches the listener as a String.
									alarmExtras.put(key, extra.getString(key));
								}
							} catch (JSONException e) {
								Logger.e(TAG, "Error occured while reading alarm extra from the alarm intent.", e);
							}
						}
						listener.onTrigger(context, alarmExtras);
					}
				}
			} finally {
				// Because this runs in finally, the duration is logged even when an exception
				// propagates from the listener.
				Logger.d(TAG, "onReceive took " + (System.currentTimeMillis() - startTime) + " millis for action "
						+ action + " and listener " + listenerName);
			}
		}
	}
}
