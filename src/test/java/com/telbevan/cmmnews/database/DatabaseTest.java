package com.telbevan.cmmnews.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void favouritesAndWatchLaterAreEditedAndDeletedByTitle() {
		DBAdapter db = new DBAdapter(app).openWrite();
		db.insert_Favourite("1", "Bridge", "link", "desc");
		db.insert_Favourite("2", "Library", "link", "desc");
		db.insert_WatchLater("1", "Bridge", "link", "desc");
		Cursor favourites = db.getData("Favourite");
		assertEquals(2, favourites.getCount());
		assertEquals("Bridge", favourites.getString(favourites.getColumnIndex(DBAdapter.VIDEO_TITLE)));

		db.edit("Favourite", DBAdapter.VIDEO_TITLE, favourites.getInt(0), "Bridge opened");
		assertFalse(db.isFav("Bridge"));
		assertTrue(db.isFav("Bridge opened"));
		db.delete("Favourite", "Bridge opened");
		Cursor titles = db.get_Amount("Favourite", DBAdapter.VIDEO_TITLE);
		assertTrue(titles.moveToFirst());
		assertEquals("Library", titles.getString(0));
		assertEquals(1, titles.getCount());

		assertTrue(db.isWL("Bridge"));
		db.deleteFromWatchLater("WatchLater", "Bridge");
		assertFalse(db.isWL("Bridge"));
		db.close();
	}

	@Test
	public void cachedListsAreKeptApartAndReadAsParallelColumns() {
		CachingDataBase cache = new CachingDataBase(app).openWrite();
		assertEquals(0, cache.getDataCount("AllVideo"));
		cache.insert_allvideo("1", "Bridge", "link1", "desc1");
		cache.insert_allvideo("2", "Library", "link2", "desc2");
		cache.insert_newvideo("3", "Final", "link3", "desc3");
		cache.insert_featuredvideo("4", "Marathon", "link4", "desc4");
		assertEquals(2, cache.getDataCount("AllVideo"));
		assertEquals(1, cache.getDataCount("NewVideo"));
		assertEquals("Marathon", cache.getData("FeaturedVideo").getString(2));

		LinkedHashMap<String, ArrayList<String>> records = cache.getAllRecords("AllVideo");
		assertEquals("[1, 2]", records.get(CachingDataBase.VIDEO_ID).toString());
		assertEquals("[Bridge, Library]", records.get(CachingDataBase.VIDEO_TITLE).toString());
		assertEquals("[link1, link2]", records.get(CachingDataBase.VIDEO_LINK).toString());
		assertEquals("[desc1, desc2]", records.get(CachingDataBase.VIDEO_DESCRIPTION).toString());
		assertEquals(2, cache.get_Amount("AllVideo", CachingDataBase.VIDEO_ID).getCount());

		cache.delete("AllVideo");
		assertEquals(0, cache.getDataCount("AllVideo"));
		assertEquals(1, cache.getDataCount("NewVideo"));
		cache.close();
	}
}
