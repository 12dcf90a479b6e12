/*
 * Stand-in for the Facebook SDK (sign-in and feed dialog), which can't be had here: sign-in
 * always succeeds and a feed dialog completes. Like the real dialog, which is UI, the feed dialog
 * opens only on a thread with a Looper (the main thread) and reports back later. Not the real SDK.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	private boolean sessionValid;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		sessionValid = true;
		Bundle values = new Bundle();
		values.putString("app_id", appId);
		listener.onComplete(values);
	}

	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		final Bundle values = new Bundle(parameters);
		values.putString("post_id", action + "_" + System.currentTimeMillis());
		new Handler().post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
