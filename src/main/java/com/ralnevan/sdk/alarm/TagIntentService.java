/*
 * Alarm job for the tag queue. The Callable reads the action type and tag from the job's extras
 * and, for ADD_TAG, sends the tag as a one-element array through RalnevanTagManager; its result
 * decides in QueueManger.run whether the job is kept for a retry.
 */
package com.ralnevan.sdk.alarm;

import android.content.Context;

import com.ralnevan.sdk.queue.TagQueueManger;
import com.ralnevan.sdk.wi.AlarmListener;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The tag job: sends the job's "tag" to the Ralnevan servers.
 */
public class TagIntentService implements AlarmListener {

    public enum TagActionType {
        ADD_TAG
    }

    @Override
    public void onTrigger(final Context context, final Map<String, String> extras) {
        new TagQueueManger(context).run(this, extras, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // valueOf throws on a missing or unknown TAG_ACTION_TYPE; run catches the
                // exception and counts the job as failed.
                return TagActionType.valueOf(extras.get("TAG_ACTION_TYPE")) == TagActionType.ADD_TAG
                        && RalnevanTagManager.addTag(context,
                        RalnevanTagManager.getTagString(new String[]{extras.get("tag")}));
            }
        });
    }
}
