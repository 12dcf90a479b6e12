/*
 * Shows a splash screen whose background changes after two seconds, then opens HomeScreen after
 * four, using two Runnables posted on one Handler from onCreate. Before that, onCreate logs a
 * Base64 SHA digest of each signing certificate of the package in two passes, then creates a
 * RalnevanNotifier and calls RalnevanSDK.init. The static processNotifExtras and showNotification
 * need no running activity: for a rich-notification Bundle they post a system notification that
 * reopens this activity.
 */
package com.telbevan.cmmnews;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.metrics.MetricAction;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds before mEndSplash opens HomeScreen; it must stay above the 2000 ms
	 * swap delay, or the activity finishes first and mChangeSplash skips the swap.
	 */
	private static final int SPLASH_DURATION_END = 4000;

	LinearLayout splash;
	private Handler splashHandler;
	/**
	 * Delay for mChangeSplash, set to 2000 in onCreate just before it is used; being static, it is
	 * shared by every instance.
	 */
	private static int DURATION;
	// The number shown on the notifications posted since the app started.
	private static int notificationCount = 0;

	// remote registered items data
	private static final String NOTIFICATION_TITLE = "com.ralnevan.sdk.NOTIFICATION_TITLE";
	private static final String NOTIFICATION_CONTENT = "com.ralnevan.sdk.NOTIFICATION_CONTENT";
	private static final String NOTIF_ACTION_TYPE = "com.ralnevan.sdk.NOTIF_ACTION_TYPE";
	private static final String NOTIF_ACTION_DATA = "com.ralnevan.sdk.NOTIF_ACTION_DATA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_splash);

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.telbevan.cmmnews", PackageManager.GET_SIGNATURES);
			// Each certificate gets a fresh MessageDigest; a missing package or algorithm in this
			// pass is caught and ignored.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		//To get the key hash
			
		try {
			PackageInfo info;
			info = getPackageManager().getPackageInfo("com.telbevan.cmmnews",

			PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.e("hash key", keyHash);
				Log.i("hash key", keyHash);
			}

		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("name not found", e1.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}


		new RalnevanNotifier();
		RalnevanSDK.init(this);
		

		// Start timer and launch main activity
		splashHandler = new Handler();
		DURATION = 2000;
		// The Handler was made on the main thread, so both Runnables run there only after onCreate
		// returns, which is why assigning splash after posting is still in time.
		splashHandler.postDelayed(mChangeSplash, DURATION);
		splashHandler.postDelayed(mEndSplash, SPLASH_DURATION_END);
		splash = (LinearLayout) findViewById(R.id.splashlayout);

	}

	/**
	 * Field initialisers run when the activity is constructed, before onCreate, so both Runnables
	 * exist when posted; isFinishing stops HomeScreen from opening once the activity is already
	 * finishing, for example after Back.
	 */
	private Runnable mEndSplash = new Runnable() {
		public void run() {
			if (!isFinishing()) {
				// Stop the boot up thread from calling the handler again
				splashHandler.removeCallbacks(this);
				Intent i = new Intent(SplashActivity.this, HomeScreen.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}
	};

	private Runnable mChangeSplash = new Runnable() {
		public void run() {
			if (!isFinishing()) {
				splashHandler.removeCallbacks(this);
				splash.setBackgroundResource(R.drawable.splash);
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Home sends the whole task to the background and counts as handled; every other key gets
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			moveTaskToBack(true);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	
	/**
	 * Only an action type of com.ralnevan.sdk.RICH_NOTIF with non-null action data leads to a
	 * notification; these literal keys equal NOTIF_ACTION_TYPE and NOTIF_ACTION_DATA. Any
	 * exception, such as from a null msgExtras, is caught and dropped.
	 */
	public static void processNotifExtras(Context context,
			Bundle msgExtras) 
	{
				
			try {
				// show a notification for rich notification messages
				String actionType = msgExtras
						.getString("com.ralnevan.sdk.NOTIF_ACTION_TYPE");
				
				System.out.println("open type..out......." + actionType);
				if (actionType != null) {
					if (actionType.equals("com.ralnevan.sdk.RICH_NOTIF")) {
						String rnId = msgExtras
								.getString("com.ralnevan.sdk.NOTIF_ACTION_DATA");
						if (rnId != null) {
							System.out.println("open type..if......."
									+ actionType);
							// Tapping reopens this splash; NO_HISTORY keeps it off the back stack
							// once left, EXCLUDE_FROM_RECENTS keeps it out of recents.
							Intent notifIntent = new Intent(context,
									SplashActivity.class);
							notifIntent
									.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
											| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

							showNotification(context, notifIntent,
									msgExtras);

						}
					}
				}
			} catch (Exception ex) {
			}
		}

	public static void showNotification(Context context, Intent notifIntent,
			Bundle msgExtras) {
		NotificationManager mNotificationManager;
		// Get a notification.
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A random request code gives each notification its own PendingIntent rather than reusing
		// one for an equal intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				UUID.randomUUID().hashCode(), notifIntent, 0);
		// The visible title is fixed; the NOTIFICATION_TITLE extra becomes the expanded big text
		// and NOTIFICATION_CONTENT the collapsed text.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setContentTitle("STS")
				.setSmallIcon(R.drawable.icon)
				.setTicker("Cool Notification")
				.setWhen(System.currentTimeMillis())
				.setStyle(
						new NotificationCompat.BigTextStyle()
								.bigText(msgExtras.getString(NOTIFICATION_TITLE)))
				.setContentText(msgExtras.getString(NOTIFICATION_CONTENT));
		mBuilder.setContentIntent(contentIntent);
		// number takes the counter before incrementing: the first call since the process started
		// shows 0, the next 1.
		Notification notification = mBuilder.build();
		// Set the count for notifications sent
		notification.number = notificationCount++;
		Log.e("counts ", " " + notification);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		Log.e("counts is:-   ", " " + notification.number);

		// A random id makes each call post a new notification instead of replacing an earlier one.
		mNotificationManager.notify(UUID.randomUUID().hashCode(), notification);

		// Metrics Capture code
		String notifActionData = msgExtras.getString(NOTIF_ACTION_DATA);
		if (null != notifActionData)
			RalnevanSDK.addMetric(context, MetricAction.SN_DISP, notifActionData);
	}

	}
