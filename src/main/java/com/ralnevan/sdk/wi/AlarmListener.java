package com.ralnevan.sdk.wi;

import android.content.Context;

import java.util.Map;

/**
 * A job that an alarm runs. Implementations need a public no-argument constructor, since
 * BaseAlarmReceiver creates them by class name.
 */
public interface AlarmListener {
	/**
	 * Called on the main thread; extras is null when the alarm carries none.
	 */
	void onTrigger(Context context, Map<String, String> extras);
}
