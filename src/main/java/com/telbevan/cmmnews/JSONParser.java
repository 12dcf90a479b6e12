/*
 * Fetches a JSON object with a GET request built from a base URL and query parameters, returning
 * null on any failure.
 */
package com.telbevan.cmmnews;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class JSONParser {

	/**
	 * GETs url followed by the URL-encoded params and parses the body. Returns null on any
	 * failure.
	 */
	public static JSONObject getJSONFromUrl(String url, HashMap<String, String> params) {
		try {
			StringBuilder query = new StringBuilder(url);
			String separator = "";
			// No "?" is added, so the base URL must already end with it. Pairs are joined with "&"
			// in HashMap iteration order; for example, {cat=top news} appends "cat=top+news".
			for (Map.Entry<String, String> param : params.entrySet()) {
				query.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
				separator = "&";
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(query.toString()).openConnection();
			InputStream in = conn.getInputStream();
			// The \A delimiter makes next() return the whole stream as one token; an empty body
			// makes it throw, and the catch turns that into null.
			String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			return new JSONObject(json);
		} catch (Exception e) {
			Log.e("JSON Parser", "Error loading " + url + ": " + e);
			return null;
		}
	}
}
