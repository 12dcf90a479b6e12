/*
 * Base for persistent job queues. add stores each job as JSON under a fresh UUID in a per-queue
 * SharedPreferences file and schedules an immediate one-shot alarm with the job's data, including
 * JOB_ID. When the alarm fires, the listener calls run with that data; run removes the stored
 * entry on success or schedules the same data again after RETRY_DELAY. Subclasses only choose the
 * preferences name, so all instances with the same name share the same stored jobs.
 */
package com.ralnevan.sdk.queue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.sdk.util.Logger;
import com.ralnevan.sdk.wi.AlarmListener;
import com.ralnevan.sdk.wi.AlarmScheduler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * A persistent queue of jobs, each an AlarmListener with its data, kept in SharedPreferences.
 * A job is run at once when added; one that succeeds leaves the queue, one that fails stays and
 * runs again after RETRY_DELAY.
 */
public abstract class QueueManger {
	private static final String TAG = "QueueManger";
	/** The data key that names the job to the listener. */
	public static final String JOB_ID = "com.ralnevan.sdk.QUEUE_JOB_ID";
	/**
	 * One minute: 60 × 1000 ms.
	 */
	public static final long RETRY_DELAY = 60 * 1000;

	private final Context context;
	private final SharedPreferences jobs;

	protected QueueManger(Context context, String name) {
		this.context = context;
		this.jobs = context.getSharedPreferences("com.ralnevan.sdk.queue." + name, Context.MODE_PRIVATE);
	}

	public void add(AlarmListener listener, Map<String, String> data) {
		HashMap<String, String> job = new HashMap<String, String>(data);
		String jobId = UUID.randomUUID().toString();
		job.put(JOB_ID, jobId);
		// The job is stored before it is scheduled, so elementCount already counts it when the
		// alarm is set.
		jobs.edit().putString(jobId, new JSONObject(job).toString()).commit();
		new AlarmScheduler(context).schedule(listener, job, 0);
	}

	public int elementCount() {
		return jobs.getAll().size();
	}

	/**
	 * Runs the job of the listener's alarm on a worker thread, then lets it leave the queue or
	 * schedules it again.
	 */
	public void run(final AlarmListener listener, final Map<String, String> extras, final Callable<Boolean> job) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					success = job.call();
				} catch (Exception e) {
					Logger.e(TAG, "Job failed", e);
				}
				if (success) {
					// The JOB_ID carried in the alarm's extras is the key under which add stored
					// the job.
					jobs.edit().remove(extras.get(JOB_ID)).commit();
				} else {
					Logger.i(TAG, listener.getClass().getName() + " failed, retry in " + RETRY_DELAY + " ms");
					new AlarmScheduler(context).schedule(listener, extras, RETRY_DELAY);
				}
			}
		}).start();
	}
}
