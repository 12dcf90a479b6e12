/*
 * Wraps one request to the video-details web service: allVideo puts the caller's string under
 * "type" and passes the URL and map to a JSONParser made once per instance, returning its result
 * unchanged.
 */
package com.telbevan.cmmnews;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class UserFunctions {

	private JSONParser jsonParser;

	private static String ALLURL = "http://news-portal.example/admin/webservices/video_details.php?";

	public UserFunctions() {
		jsonParser = new JSONParser();
	}

	/**
	 * Requests the video list of the given type.
	 * 
	 * @param search
	 * */
	public JSONObject allVideo(String search) {
		// Building Parameters
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", search);
		Log.i("Send Search Request : ", params.toString());
		
		return jsonParser.getJSONFromUrl(ALLURL, params);

	}
}
