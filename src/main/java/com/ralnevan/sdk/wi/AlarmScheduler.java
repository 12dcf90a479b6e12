/*
 * Wraps AlarmManager for AlarmListener jobs. Each alarm is a broadcast PendingIntent to
 * BaseAlarmReceiver that carries the listener's class name and, for one-shot jobs, its extras as
 * JSON. Repeating schedules add the listener name to a string set in preferences, and ensureAlive
 * walks that set to schedule overdue listeners again. All alarms use RTC_WAKEUP, so they fire at
 * wall-clock times and wake the device.
 */
package com.ralnevan.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ralnevan.sdk.util.Logger;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Schedules alarms that BaseAlarmReceiver turns into AlarmListener calls. Repeating listeners
 * are remembered, so that ensureAlive can schedule them again, e.g. after a reboot.
 */
public class AlarmScheduler {
	private static final String TAG = "AlarmScheduler";
	/** The preferences BaseAlarmReceiver writes each listener's "_lastAlarm" time to. */
	private static final String PREFS = "com.ralnevan.WakefulIntentService";
	private static final String REPEATING = "repeatingListeners";
	/**
	 * One hour, used both as the first delay when a job is not run now and as the repeat period.
	 */
	private static final long INTERVAL = AlarmManager.INTERVAL_HOUR;

	private final Context context;

	public AlarmScheduler(Context context) {
		this.context = context;
	}

	/**
	 * Schedules the listener, first now or after one interval, then every interval when repeating.
	 */
	public void schedule(AlarmListener listener, boolean repeating, boolean now) {
		schedule(listener.getClass().getName(), repeating, now);
	}

	private void schedule(String listenerName, boolean repeating, boolean now) {
		// For example, now false sets the first run one hour from the current time, and now true
		// sets it to the current time.
		long first = System.currentTimeMillis() + (now ? 0 : INTERVAL);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = createOperation(listenerName, null);
		if (repeating) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// The set returned by getStringSet must not be changed, so it is copied before the
			// name is added.
			Set<String> listeners = new HashSet<String>(prefs.getStringSet(REPEATING, new HashSet<String>()));
			listeners.add(listenerName);
			prefs.edit().putStringSet(REPEATING, listeners).commit();
			// Inexact repeating lets the system batch this alarm with others, so runs can drift
			// from the exact hour.
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, first, INTERVAL, operation);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, first, operation);
		}
		Logger.d(TAG, "scheduled " + listenerName + (repeating ? " repeating" : " once"));
	}

	/**
	 * Schedules one run of the listener with the given extras after delayMillis.
	 */
	public void schedule(AlarmListener listener, Map<String, String> extras, long delayMillis) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis,
				createOperation(listener.getClass().getName(), extras));
	}

	/**
	 * Schedules the remembered repeating listeners again: all of them when forced, else those whose
	 * last alarm is overdue.
	 */
	public void ensureAlive(boolean force) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		for (String listenerName : prefs.getStringSet(REPEATING, new HashSet<String>())) {
			long lastAlarm = prefs.getLong(listenerName + "_lastAlarm", 0);
			// A listener with no recorded last alarm reads 0 and is always overdue. A listener
			// last fired 90 minutes ago is past the 60-minute interval and is scheduled again.
			if (force || System.currentTimeMillis() - lastAlarm > INTERVAL)
				schedule(listenerName, true, true);
		}
	}

	private PendingIntent createOperation(String listenerName, Map<String, String> extras) {
		Intent intent = new Intent(context, BaseAlarmReceiver.class);
		intent.putExtra("listenerName", listenerName);
		String alarmExtra = "";
		// Null or empty extras add no alarmExtra, so the listener receives null extras, as
		// AlarmListener states.
		if (extras != null && !extras.isEmpty()) {
			alarmExtra = new JSONObject(extras).toString();
			intent.putExtra("alarmExtra", alarmExtra);
		}
		// the data keeps the alarms of different listeners and extras apart
		intent.setData(Uri.fromParts("ralnevan", listenerName, alarmExtra));
		// With request code 0 and FLAG_UPDATE_CURRENT, a later schedule with the same listener and
		// extras replaces the pending alarm instead of adding a second one; rescheduling a
		// repeating listener therefore replaces its existing alarm. Different extras give
		// different data and a separate alarm.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
