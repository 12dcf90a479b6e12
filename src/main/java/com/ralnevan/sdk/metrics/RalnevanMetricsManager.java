/*
 * Records metric actions in a local database and uploads them to the metrics server in one batch.
 * addMetric stores a row with the metric name, value and the time it was added. sendAllStats reads
 * every stored row and builds a JSON payload of the form {appKey, events:[{action, value,
 * timeStamp}]}. It posts the payload and clears the database only when the server reports success,
 * so failed uploads are retried with newer metrics on the next call. Both methods lock the class
 * object, so adding and sending never interleave.
 */
package com.ralnevan.sdk.metrics;

import android.content.Context;

import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.db.MetricsDataAccess;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.ISO8601;
import com.ralnevan.sdk.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores metrics locally and sends them to the metrics server.
 */
public class RalnevanMetricsManager {
	private static final String TAG = "RalnevanMetricsManager";

	public static void addMetric(Context context, MetricAction action, String value) {
		// The shared lock keeps a row from being inserted between sendAllStats reading the rows
		// and deleting them after a successful post, which would otherwise delete a metric that
		// was never sent.
		synchronized (RalnevanMetricsManager.class) {
			Logger.i(TAG, action.getMetricName() + " metric action is added with value = " + value);				
			// The timestamp is taken when the metric is added, not when it is sent, and is
			// serialized later as ISO 8601.
			new MetricsDataAccess(context).addMetric(action.getMetricName(), value, new Date());
		}
	}

	/**
	 * Events appear in the array in the same order as the list, so two stored metrics give an
	 * events array of two objects. Any exception while building the payload makes this return
	 * null, which sendAllStats treats as nothing to send, and the rows are kept.
	 */
	private static JSONObject createMetricsJSONObject(Context context, ArrayList<Metric> allMetrics) {
		JSONObject stats = null;
		try {
			stats = new JSONObject();
			stats.put("appKey", SdkData.getAppKey(context));

			JSONArray statsEventsArray = new JSONArray();
			for (Metric metric : allMetrics) {
				JSONObject statEventObj = new JSONObject();
				statEventObj.put("action", metric.getAction());
				statEventObj.put("value", metric.getValue());
				statEventObj.put("timeStamp", ISO8601.toString(metric.getTimeStamp()));
				statsEventsArray.put(statEventObj);
			}
			stats.put("events", statsEventsArray);
		} catch (Exception e) {
			Logger.e("", "error in stats Json", e);
			// Resetting to null ensures a partly built object is never returned.
			stats = null;
		}

		return stats;
	}

	public static void removeAllMetrics(Context context) {
		new MetricsDataAccess(context).removeAllMetrics();
	}

	/**
	 * Sends the stored metrics to the metrics server and deletes them on success.
	 * @param context
	 */
	public static void sendAllStats(Context context) {
		synchronized (RalnevanMetricsManager.class) {
			Logger.d(TAG, "Trying to send metrics to the server");

			final MetricsDataAccess db = new MetricsDataAccess(context);
			final ArrayList<Metric> allMetrics = db.getAllMetrics();
			// A null or empty list skips payload creation and the HTTP call entirely.
			if (allMetrics != null && allMetrics.size() > 0) {
				// create metrics json payload
				final JSONObject json = createMetricsJSONObject(context, allMetrics);
				if (json != null) {
					try {
						// send it to metrics data server
						Logger.i(TAG, "Sending the following metrics json: " + json.toString());
						// The xid is appended directly to the metrics URL, with no separator added
						// here.
						HttpHelper.Response response = HttpHelper.postJson(Endpoint.getInstance().getMetricsURL() + SdkData.getXid(context), json.toString());
						// Success is either status 204 or a response message equal to SUCCESS,
						// ignoring case; any other result leaves the rows in place to be resent.
						if (response.getHttpResponseCode() == 204 ||
								response.getResponseMessage().equalsIgnoreCase("SUCCESS")) {
							// Success! delete all from db.
							db.removeAllMetrics();
							Logger.i(TAG, "metrics sent successfully to the server");
							Logger.event(Logger.LogEvent.RALNEVAN_SEND_METRICS, "success", json.toString());
						} else {
							Logger.i(TAG, "metrics sending to the server failed with " + response.getHttpResponseCode() + " [" + response.getResponseMessage() + "]");												
						}
					} catch (IOException e) {
						Logger.e(TAG, "Error while trying to send all metrics", e);
						// On an IOException the stored metrics are also kept for the next attempt.
						Logger.event(Logger.LogEvent.RALNEVAN_SEND_METRICS, "failed");
					}
				} else {
					Logger.i(TAG, "metrics payload is null");
				}
			} else {
				Logger.d(TAG, "No metrics to send.");
			}
		}
	}
}
