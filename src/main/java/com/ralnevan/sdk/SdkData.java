/*
 * Reads the SDK's configuration from the host app's manifest meta-data and keeps the SDK's own
 * state (install id, XID, registration id, old keys, last updated versions) in one private
 * SharedPreferences file. Every call opens the preferences or meta-data afresh, so nothing is
 * cached in memory. Writes use commit, which finishes before the setter returns. Missing values
 * read as null, and the location flag reads as false.
 */
package com.ralnevan.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.UUID;

/**
 * The SDK's settings: the manifest meta-data of the host app and the values the SDK stores in
 * its own SharedPreferences.
 */
public class SdkData {
	private static final String PREFS = "com.ralnevan.sdk.SdkData";
	private static final String APP_KEY = "com.ralnevan.sdk.APP_KEY";
	private static final String SENDER_ID = "com.ralnevan.sdk.SENDER_ID";
	private static final String REPETITIVE_LOC_UPDATE = "com.ralnevan.sdk.REPETITIVE_LOC_UPDATE";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	private static void putString(Context context, String key, String value) {
		// commit writes synchronously, so a value is stored before the caller goes on, for example
		// before a queued job reads it on another thread.
		prefs(context).edit().putString(key, value).commit();
	}

	private static Bundle getMetaData(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Both a missing meta-data block and an unknown package fall back to an empty Bundle,
			// so the getters below return null or false instead of throwing.
			return metaData != null ? metaData : new Bundle();
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	public static String getAppKey(Context context) {
		return getMetaData(context).getString(APP_KEY);
	}

	public static String getSenderId(Context context) {
		return getMetaData(context).getString(SENDER_ID);
	}

	public static boolean isRepetitiveLocUpdateEnabled(Context context) {
		return getMetaData(context).getBoolean(REPETITIVE_LOC_UPDATE, false);
	}

	/**
	 * The install id: a random UUID made on first use and kept from then on.
	 */
	public static synchronized String getDeviceId(Context context) {
		// synchronized stops two threads of this process from each creating a different UUID on
		// the first call.
		String installId = getString(context, "installID");
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			putString(context, "installID", installId);
		}
		return installId;
	}

	public static boolean isNotificationEnabled(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// areNotificationsEnabled exists only from API level 24; on older versions this method
		// reports true without asking the system.
		return Build.VERSION.SDK_INT < 24 || manager.areNotificationsEnabled();
	}

	public static String getXid(Context context) {
		return getString(context, "xid");
	}

	public static void setXid(Context context, String xid) {
		putString(context, "xid", xid);
	}

	public static String getRegistrationId(Context context) {
		return getString(context, "registrationID");
	}

	public static void setRegistrationId(Context context, String registrationId) {
		putString(context, "registrationID", registrationId);
	}

	public static String getOldAppKey(Context context) {
		return getString(context, "oldAppKey");
	}

	public static void setOldAppKey(Context context, String appKey) {
		putString(context, "oldAppKey", appKey);
	}

	/** Stored by an earlier install of the SDK. */
	public static String getOldAppKeyForTags(Context context) {
		return getString(context, "oldAppKeyForTags");
	}

	/** Stored by an earlier install of the SDK. */
	public static String getOldXIDForTags(Context context) {
		return getString(context, "oldXIDForTags");
	}

	public static void setLastUpdatedOSVer(Context context, int version) {
		prefs(context).edit().putInt("lastUpdatedOSVer", version).commit();
	}

	public static void setLastUpdatedSDKVer(Context context, String version) {
		putString(context, "lastUpdatedSDKVer", version);
	}
}
