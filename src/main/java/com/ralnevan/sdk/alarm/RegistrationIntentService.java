/*
 * Alarm job that runs through the registration queue. The Callable calls register when no XID is
 * stored (null or empty) and update otherwise. Its Boolean result tells QueueManger.run whether to
 * drop the job or retry it after RETRY_DELAY, and the work runs on the queue's worker thread
 * rather than on the main thread.
 */
package com.ralnevan.sdk.alarm;

import android.content.Context;

import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.wi.AlarmListener;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The registration job: registers with the Ralnevan servers when no XID is stored, else
 * updates the registration.
 */
public class RegistrationIntentService implements AlarmListener {

    @Override
    public void onTrigger(final Context context, Map<String, String> extras) {
        RegistrationQueueManger.getRegistrationQueue(context).run(this, extras, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String xid = SdkData.getXid(context);
                if (xid == null || xid.length() == 0)
                    return RalnevanRegistrationManager.register(context);
                return RalnevanRegistrationManager.update(context);
            }
        });
    }
}
