/*
 * Alarm job that sends every stored metric through RalnevanMetricsManager. onTrigger is called on
 * the main thread, so the send runs on a new thread. The job does not go through a queue, so a
 * failed send is not retried here.
 */
package com.ralnevan.sdk.alarm;

import android.content.Context;

import com.ralnevan.sdk.metrics.RalnevanMetricsManager;
import com.ralnevan.sdk.wi.AlarmListener;

import java.util.Map;

/**
 * The repeating metrics job: sends all stored metrics.
 */
public class MetricsIntentService implements AlarmListener {

    @Override
    public void onTrigger(final Context context, Map<String, String> extras) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RalnevanMetricsManager.sendAllStats(context);
            }
        }).start();
    }
}
