/*
 * Formats a Date as an ISO 8601 string in UTC. A new SimpleDateFormat is made per call because
 * that class is not thread-safe, and Locale.US keeps the digits ASCII.
 */
package com.ralnevan.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 time stamps in UTC, e.g. 2026-12-15T16:08:00.000Z.
 */
public class ISO8601 {
	public static String toString(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
