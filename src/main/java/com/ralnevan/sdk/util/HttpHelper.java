/*
 * Sends one HTTP request per call with HttpURLConnection and returns the status code, reason
 * phrase and body text together in a Response. get, post and postJson only choose the method,
 * content type and body for send, which opens, writes, reads and always disconnects the
 * connection. Network failures surface as IOException, while HTTP error statuses come back as an
 * ordinary Response.
 */
package com.ralnevan.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls to the Ralnevan servers.
 */
public class HttpHelper {
	/**
	 * 30 seconds, applied to connecting and separately to each read.
	 */
	private static final int TIMEOUT = 30000;

	public static class Response {
		private final int httpResponseCode;
		private final String httpResponseMessage;
		private final String responseMessage;

		Response(int httpResponseCode, String httpResponseMessage, String responseMessage) {
			this.httpResponseCode = httpResponseCode;
			this.httpResponseMessage = httpResponseMessage;
			this.responseMessage = responseMessage;
		}

		/** The HTTP status code. */
		public int getHttpResponseCode() {
			return httpResponseCode;
		}

		/** The HTTP reason phrase. */
		public String getHttpResponseMessage() {
			return httpResponseMessage;
		}

		/** The body text, "" when there is none. */
		public String getResponseMessage() {
			return responseMessage;
		}

		@Override
		public String toString() {
			// For example, code 404, phrase "Not Found" and an empty body print as "404 Not Found
			// " with a trailing space.
			return httpResponseCode + " " + httpResponseMessage + " " + responseMessage;
		}
	}

	public static Response get(String url) throws IOException {
		return send(url, "GET", null, null);
	}

	public static Response post(String url) throws IOException {
		// The empty array still makes send switch to output mode and write zero bytes, so the POST
		// goes out with an empty body.
		return send(url, "POST", null, new byte[0]);
	}

	public static Response postJson(String url, String json) throws IOException {
		return send(url, "POST", "application/json", json.getBytes("UTF-8"));
	}

	private static Response send(String url, String method, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(method);
			if (contentType != null)
				connection.setRequestProperty("Content-Type", contentType);
			if (body != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = connection.getResponseCode();
			// For status 400 and above the body comes from the error stream, which can be null;
			// the text then stays empty and the body reads as "".
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; )
					text.write(buffer, 0, n);
				in.close();
			}
			return new Response(code, connection.getResponseMessage(), text.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
