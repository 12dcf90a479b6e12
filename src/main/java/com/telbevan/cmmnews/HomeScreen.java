/*
 * Shows one category of videos in a list. onCreate takes the category from the intent. Online, it
 * loads fresh data in VideoListAsyncTask, which replaces the AllVideo cache table and fills
 * images; offline, it shows the cache at once. Either way, showList reads the cache into records
 * and the list shows its titles. A tap looks up the row in records by position and opens
 * DetailsScreen with that video's fields.
 */
package com.telbevan.cmmnews;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.telbevan.cmmnews.database.CachingDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The video list of one category: loaded through UserFunctions, cached in the AllVideo table and
 * shown from the cache.
 */
public class HomeScreen extends Activity {

	ListView videoList;
	String category;
	/**
	 * Cache columns by name, each a list of values in row order; showList sets it, and item clicks
	 * index it by list position.
	 */
	LinkedHashMap<String, ArrayList<String>> records;
	/** image_url by video_id, known for the rows of the last load. */
	HashMap<String, String> images = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_screen);
		videoList = (ListView) findViewById(R.id.video_list);

		// The "cat" extra wins over "cat_digit"; with neither present, the category is "all".
		category = getIntent().getStringExtra("cat");
		if (category == null)
			category = getIntent().getStringExtra("cat_digit");
		if (category == null)
			category = "all";

		if (new ConnectionDetector(this).isConnectingToInternet()) {
			new VideoListAsyncTask().execute();
		} else {
			showList();
			Toast.makeText(this, R.string.internet_not_available, Toast.LENGTH_SHORT).show();
		}

		videoList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match because the adapter was built from the VIDEO_TITLE list of this
				// same records map.
				String videoId = records.get(CachingDataBase.VIDEO_ID).get(position);
				Intent intent = new Intent(HomeScreen.this, DetailsScreen.class);
				intent.putExtra("NewsId", videoId);
				// Images are known only for rows loaded in this screen, so a list shown from the
				// cache alone opens details without NewsImage.
				if (images.containsKey(videoId))
					intent.putExtra("NewsImage", images.get(videoId));
				intent.putExtra("cat", category);
				intent.putExtra("VideoId", videoId);
				intent.putExtra("YoutubeLink", records.get(CachingDataBase.VIDEO_LINK).get(position));
				intent.putExtra("Description", records.get(CachingDataBase.VIDEO_DESCRIPTION).get(position));
				intent.putExtra("Title", records.get(CachingDataBase.VIDEO_TITLE).get(position));
				startActivity(intent);
			}
		});
	}

	/** Shows the titles of the cached list. */
	private void showList() {
		CachingDataBase cache = new CachingDataBase(this);
		cache.openRead();
		records = cache.getAllRecords("AllVideo");
		cache.close();
		videoList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				records.get(CachingDataBase.VIDEO_TITLE)));
	}

	private class VideoListAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			JSONObject json = new UserFunctions().allVideo(category);
			try {
				if (json != null && json.getString("status").equalsIgnoreCase("success")) {
					JSONArray results = json.getJSONArray("results");
					CachingDataBase cache = new CachingDataBase(HomeScreen.this);
					cache.openWrite();
					// Old rows are deleted only after a success status, so a failed or null
					// response leaves the previous cache for showList.
					cache.delete("AllVideo");
					for (int i = 0; i < results.length(); i++) {
						JSONObject video = results.getJSONObject(i);
						cache.insert_allvideo(video.getString("video_id"), video.getString("video_title"),
								video.getString("video_link"), video.getString("video_description"));
						images.put(video.getString("video_id"), video.getString("image_url"));
					}
					cache.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs whether or not the load succeeded and shows whatever the cache holds.
			showList();
		}
	}
}
