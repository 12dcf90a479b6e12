/*
 * Keeps two video lists, Favourite and WatchLater, in SQLite; both hold the same four text fields,
 * but WatchLater's columns carry a whl_ prefix, so each table has its own membership test and
 * delete. openRead or openWrite must run first and sets a static connection shared by every
 * instance. Inserts and getData run CREATE TABLE IF NOT EXISTS first, so they do not fail on a
 * missing table.
 */
package com.telbevan.cmmnews.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

	protected static final String TAG = "DBAdapter";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "Malayalam Stories";

	public static final String VIDEO_ID = "video_id";
	public static final String VIDEO_TITLE = "video_title";
	public static final String VIDEO_LINK = "video_link";
	public static final String VIDEO_DESCRIPTION = "video_description";
	public static final String FAVOURITE = "favourite";
	public static final String ID = "_id";
	

	public static final String WHLVIDEO_ID = "whl_video_id";
	public static final String WHLVIDEO_TITLE = "whl_video_title";
	public static final String WHLVIDEO_LINK = "whl_video_link";
	public static final String WHLVIDEO_DESCRIPTION = "whl_video_description";
	public static final String WHLID = "_id";
	
	

	private final Context context;
	private static SQLiteDatabase db;
	/**
	 * Replaced by each constructor; db stays null until openRead or openWrite.
	 */
	private static DatabaseHelper DBHelper;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	public long insert_Favourite(String videoid, String videotitle,
			String videolink, String videodescription) {
		db.execSQL("CREATE TABLE IF NOT EXISTS Favourite(_id INTEGER PRIMARY KEY AUTOINCREMENT,video_id TEXT,video_title TEXT,video_link TEXT,video_description TEXT);");
		ContentValues val = new ContentValues();
		val.put(VIDEO_ID, videoid);
		val.put(VIDEO_TITLE, videotitle);
		val.put(VIDEO_LINK, videolink);
		val.put(VIDEO_DESCRIPTION, videodescription);
		return db.insert("Favourite", null, val);
	}
	
	/**
	 * True when at least one row has exactly this title; String.valueOf turns a null title into
	 * the text "null", which is then matched. The cursor is closed in finally on both returns.
	 */
	public boolean isFav(String videotitle){
		Cursor c = db.rawQuery("SELECT * FROM Favourite where video_title = ?", new String[] { String.valueOf(videotitle) });
		try {
			if(c!= null && c.getCount() > 0)
				return true;
			return false;
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	

	/**
	 * Same test on whl_video_title; WatchLater is not created here, so it relies on onCreate, an
	 * insert or getData having made it.
	 */
	public boolean isWL(String videotitle){
		Cursor c = db.rawQuery("SELECT * FROM WatchLater where whl_video_title = ?", new String[] { String.valueOf(videotitle) });
		try {
			if(c!= null && c.getCount() > 0)
				return true;
			return false;
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	/**
	 * No uniqueness is enforced: inserting one title twice makes two rows, and
	 * deleteFromWatchLater then removes both.
	 */
	public long insert_WatchLater(String videoid, String videotitle,
			String videolink, String videodescription) {
		db.execSQL("CREATE TABLE IF NOT EXISTS WatchLater(_id INTEGER PRIMARY KEY AUTOINCREMENT,whl_video_id TEXT,whl_video_title TEXT,whl_video_link TEXT,whl_video_description TEXT);");
		ContentValues val = new ContentValues();
		val.put(WHLVIDEO_ID, videoid);
		val.put(WHLVIDEO_TITLE, videotitle);
		val.put(WHLVIDEO_LINK, videolink);
		val.put(WHLVIDEO_DESCRIPTION, videodescription);
		return db.insert("WatchLater", null, val);
	}

	/**
	 * Ensures both tables exist, then returns a cursor on its first row, or before any row if
	 * empty; the caller must close it.
	 */
	public Cursor getData(String table) {
		db.execSQL("CREATE TABLE IF NOT EXISTS WatchLater(_id INTEGER PRIMARY KEY AUTOINCREMENT,whl_video_id TEXT,whl_video_title TEXT,whl_video_link TEXT,whl_video_description TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS Favourite(_id INTEGER PRIMARY KEY AUTOINCREMENT,video_id TEXT,video_title TEXT,video_link TEXT,video_description TEXT);");
		Cursor c = db.rawQuery("SELECT * FROM " + table, null);
		c.moveToFirst();
		return c;
	}

	public Cursor get_Amount(String table, String field) {
		return db.rawQuery("SELECT " + field + " FROM " + table, null);
	}

	/**
	 * Only the value is bound; table and column are concatenated. Example: edit("Favourite",
	 * "video_title", 3, "X") sets the title of the row with _id 3 to X.
	 */
	public void edit(String table, String column, int id, String val) {
		db.execSQL("UPDATE " + table + " SET " + column + " = ? WHERE _id = " + id,
				new Object[] { String.valueOf(val) });
	}

	/**
	 * Every row with that exact title is deleted, not only the first.
	 */
	public void delete(String table, String videotitle) {
		// Matches on video_title. This works only for tables with that column, such as Favourite.
		db.execSQL("DELETE FROM " + table + " WHERE video_title=?", new Object[] { String.valueOf(videotitle) });
	}
	public void deleteFromWatchLater(String table, String videotitle) {
		db.execSQL("DELETE FROM " + table + " WHERE whl_video_title=?", new Object[] { String.valueOf(videotitle) });
	}

	public DBAdapter openRead() throws SQLException {
		db = DBHelper.getReadableDatabase();
		return this;
	}

	public DBAdapter openWrite() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Requires a prior openRead or openWrite; before that db is null and this throws
	 * NullPointerException.
	 */
	public void close() {
		db.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS Favourite(_id INTEGER PRIMARY KEY AUTOINCREMENT,video_id TEXT,video_title TEXT,video_link TEXT,video_description TEXT);");
			db.execSQL("CREATE TABLE IF NOT EXISTS WatchLater(_id INTEGER PRIMARY KEY AUTOINCREMENT,whl_video_id TEXT,whl_video_title TEXT,whl_video_link TEXT,whl_video_description TEXT);");
		}

		/**
		 * Only logs; no table is dropped or altered on a version change.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
		}
	}

}
