/*
 * SQLiteOpenHelper for the SDK database, which holds one metrics table. addMetric inserts a row,
 * getAllMetrics reads all rows in insertion order, and removeAllMetrics empties the table. Each
 * method opens the database and closes the helper before returning, so no connection stays open
 * between calls.
 */
package com.ralnevan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnevan.sdk.metrics.Metric;

import java.util.ArrayList;
import java.util.Date;

/**
 * The metrics table in the SDK's own database.
 */
public class MetricsDataAccess extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ralnevan_sdk.db";
	private static final int DATABASE_VERSION = 1;

	public MetricsDataAccess(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// time_stamp holds milliseconds since the epoch, taken from Date.getTime and turned back
		// into a Date when read.
		db.execSQL("CREATE TABLE metrics(_id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT, value TEXT, time_stamp INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addMetric(String action, String value, Date timeStamp) {
		ContentValues values = new ContentValues();
		values.put("action", action);
		values.put("value", value);
		values.put("time_stamp", timeStamp.getTime());
		getWritableDatabase().insert("metrics", null, values);
		close();
	}

	public ArrayList<Metric> getAllMetrics() {
		ArrayList<Metric> metrics = new ArrayList<Metric>();
		// Ordering by the autoincrement _id returns the metrics in the order they were added.
		Cursor c = getReadableDatabase().query("metrics", null, null, null, null, null, "_id");
		while (c.moveToNext()) {
			metrics.add(new Metric(c.getString(c.getColumnIndex("action")),
					c.getString(c.getColumnIndex("value")),
					new Date(c.getLong(c.getColumnIndex("time_stamp")))));
		}
		c.close();
		close();
		return metrics;
	}

	public void removeAllMetrics() {
		getWritableDatabase().delete("metrics", null, null);
		close();
	}
}
