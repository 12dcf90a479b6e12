/*
 * Queue of registration jobs. Each call returns a new instance, but all instances share the
 * "registration" preferences and so see the same jobs.
 */
package com.ralnevan.sdk.queue;

import android.content.Context;

/**
 * The queue of registration jobs.
 */
public class RegistrationQueueManger extends QueueManger {
	private RegistrationQueueManger(Context context) {
		super(context, "registration");
	}

	public static RegistrationQueueManger getRegistrationQueue(Context context) {
		return new RegistrationQueueManger(context);
	}
}
