/*
 * Caches videos in SQLite in three tables, AllVideo, NewVideo and FeaturedVideo, each with an
 * autoincrement _id plus id, title, link and description text. openRead or openWrite must come
 * first: they store the connection in a static field every instance shares, and close shuts it for
 * all. The inserts add one row each, getAllRecords turns a table into four parallel lists, and
 * getDataCount also creates missing tables.
 */
package com.telbevan.cmmnews.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@SuppressLint("SdCardPath")
public class CachingDataBase {

	protected static final String TAG = "DBAdapter";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "malayalamstories.sqlite";
	public static final String VIDEO_ID = "video_id";
	public static final String VIDEO_TITLE = "video_title";
	public static final String VIDEO = "video";
	public static final String VIDEO_LINK = "video_link";
	public static final String VIDEO_DESCRIPTION = "video_description";

	private final Context context;

	/**
	 * Static, so opening or closing through one instance changes the connection for all; null
	 * until the first open.
	 */
	private static SQLiteDatabase db;
	private static DatabaseHelper DBHelper;

	private String dbName;
	private String db_path;

	public CachingDataBase(Context ctx) {
		this.context = ctx;
		// Each new instance replaces the shared helper, so later opens use the newest context.
		DBHelper = new DatabaseHelper(context);
		this.dbName = DATABASE_NAME;
		this.db_path = "/data/data/" + context.getPackageName() + "/databases/";
	}

	public long insert_newvideo(String videoid, String videotitle,
			String videolink, String videodescription) {
		ContentValues val = new ContentValues();
		val.put(VIDEO_ID, videoid);
		val.put(VIDEO_TITLE, videotitle);
		val.put(VIDEO_LINK, videolink);
		val.put(VIDEO_DESCRIPTION, videodescription);
		// Returns the new row's _id, or -1 if the row could not be written.
		return db.insert("NewVideo", null, val);
	}

	public long insert_featuredvideo(String videoid, String videotitle,
			String videolink, String videodescription) {
		ContentValues val = new ContentValues();
		val.put(VIDEO_ID, videoid);
		val.put(VIDEO_TITLE, videotitle);
		val.put(VIDEO_LINK, videolink);
		val.put(VIDEO_DESCRIPTION, videodescription);
		return db.insert("FeaturedVideo", null, val);
	}

	public long insert_allvideo(String videoid, String videotitle,
			String videolink, String videodescription) {
		ContentValues val = new ContentValues();
		val.put(VIDEO_ID, videoid);
		val.put(VIDEO_TITLE, videotitle);
		val.put(VIDEO_LINK, videolink);
		val.put(VIDEO_DESCRIPTION, videodescription);
		return db.insert("AllVideo", null, val);
	}

	/**
	 * Returned on its first row, or before any row if the table is empty; the caller must close
	 * it. Table names are concatenated because identifiers cannot be bound as ? parameters.
	 */
	public Cursor getData(String table) {
		Cursor c = db.rawQuery("SELECT * FROM " + table, null);
		c.moveToFirst();
		return c;
	}

	public int getDataCount(String table) {
		// Creating all three tables first lets a count on a never-written table return 0 instead
		// of failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS AllVideo(_id INTEGER PRIMARY KEY AUTOINCREMENT,video_id TEXT,video_title TEXT,video_link TEXT,video_description TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS NewVideo(_id INTEGER PRIMARY KEY AUTOINCREMENT,video_id TEXT,video_title TEXT,video_link TEXT,video_description TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS FeaturedVideo(_id INTEGER PRIMARY KEY AUTOINCREMENT,video_id TEXT,video_title TEXT,video_link TEXT,video_description TEXT);");
		Cursor c = db.rawQuery("SELECT * FROM " + table, null);
		c.moveToFirst();
		int count = c.getCount();
		c.close();
		return count;
	}

	public LinkedHashMap<String, ArrayList<String>> getAllRecords(String table) {

		ArrayList<String> newvideoid = new ArrayList<String>();
		ArrayList<String> newvideotitle = new ArrayList<String>();
		ArrayList<String> newvideolink = new ArrayList<String>();
		ArrayList<String> newvideodescription = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT * FROM " + table, null);
		// Index i of every list belongs to the same row, in cursor order; two rows give lists of
		// size two, an empty table four empty lists.
		if (c.moveToFirst()) {
			do {
				newvideoid.add(c.getString(c.getColumnIndex("video_id")));
				newvideotitle.add(c.getString(c.getColumnIndex("video_title")));
				newvideolink.add(c.getString(c.getColumnIndex("video_link")));
				newvideodescription
						.add(c.getString(c.getColumnIndex("video_description")));
			} while (c.moveToNext());
		}
		c.close();
		// LinkedHashMap keeps keys in insertion order: id, title, link, description.
		LinkedHashMap<String, ArrayList<String>> records = new LinkedHashMap<String, ArrayList<String>>();
		records.put(VIDEO_ID, newvideoid);
		records.put(VIDEO_TITLE, newvideotitle);
		records.put(VIDEO_LINK, newvideolink);
		records.put(VIDEO_DESCRIPTION, newvideodescription);
		return records;

	}

	/**
	 * Unlike getData, this cursor is not moved and starts before the first row.
	 */
	public Cursor get_Amount(String table, String field) {
		return db.rawQuery("SELECT " + field + " FROM " + table, null);
	}

	/**
	 * Removes every row but keeps the table; AUTOINCREMENT still hands out _id values above
	 * earlier ones.
	 */
	public void delete(String table) {
		db.execSQL("DELETE FROM " + table);
	}

	public CachingDataBase openRead() throws SQLException {
		db = DBHelper.getReadableDatabase();
		return this;
	}

	public CachingDataBase openWrite() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the shared connection; every instance must open again before its next query.
	 */
	public void close() {
		if (db != null)
			db.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS AllVideo(_id INTEGER PRIMARY KEY AUTOINCREMENT,video_id TEXT,video_title TEXT,video_link TEXT,video_description TEXT);");
			db.execSQL("CREATE TABLE IF NOT EXISTS NewVideo(_id INTEGER PRIMARY KEY AUTOINCREMENT,video_id TEXT,video_title TEXT,video_link TEXT,video_description TEXT);");
			db.execSQL("CREATE TABLE IF NOT EXISTS FeaturedVideo(_id INTEGER PRIMARY KEY AUTOINCREMENT,video_id TEXT,video_title TEXT,video_link TEXT,video_description TEXT);");
		}

		/**
		 * DATABASE_VERSION is 1, so this runs only once that is raised; it only logs and leaves
		 * the tables as they are.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
		}
	}

}
