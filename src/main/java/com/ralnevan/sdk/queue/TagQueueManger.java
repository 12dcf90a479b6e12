/*
 * Queue of tag jobs, stored in the "tags" preferences.
 */
package com.ralnevan.sdk.queue;

import android.content.Context;

/**
 * The queue of tag jobs.
 */
public class TagQueueManger extends QueueManger {
	public TagQueueManger(Context context) {
		super(context, "tags");
	}
}
