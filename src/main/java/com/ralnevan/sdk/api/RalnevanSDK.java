/*
 * Public entry points of the SDK: init starts registration, and addMetric passes a metric straight
 * to RalnevanMetricsManager.
 */
package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.DeliveryChannel;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.alarm.RegistrationIntentService;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;
import com.ralnevan.sdk.queue.RegistrationQueueManger;

import java.util.HashMap;

/**
 * The SDK's entry points for the host app.
 */
public class RalnevanSDK {

	/**
	 * Starts the SDK: queues the registration job unless one is queued, and asks for a push
	 * registration id when none is stored.
	 */
	public static void init(Context context) {
		RegistrationQueueManger queue = RegistrationQueueManger.getRegistrationQueue(context);
		// The queue keeps every job until it succeeds, so a non-zero count means a registration is
		// still pending or retrying, and adding another would duplicate it.
		if (queue.elementCount() == 0)
			queue.add(new RegistrationIntentService(), new HashMap<String, String>());
		// With no stored push id, one is requested; when it arrives, DeliveryChannel.onReceive
		// queues a further registration job to report it.
		if (SdkData.getRegistrationId(context) == null)
			DeliveryChannel.requestRegistrationId(context);
	}

	public static void addMetric(Context context, MetricAction action, String value) {
		RalnevanMetricsManager.addMetric(context, action, value);
	}
}
