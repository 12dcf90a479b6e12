/*
 * Builds the server URLs from one fixed base. The instance is a lazily created singleton, and
 * synchronized makes concurrent first calls share it. The update and tagging URLs are identical;
 * the XID and query that callers append tell the requests apart.
 */
package com.ralnevan.sdk;

/**
 * The URLs of the Ralnevan servers. Callers append the XID and the query to the update,
 * tagging and metrics URLs.
 */
public class Endpoint {
	private static final String BASE_URL = "http://push.ralnevan.example/api/";
	private static Endpoint instance;

	public static synchronized Endpoint getInstance() {
		if (instance == null)
			instance = new Endpoint();
		return instance;
	}

	public String getRegistrationURL() {
		return BASE_URL + "register";
	}

	public String getUpdateURL() {
		return BASE_URL + "endpoints/";
	}

	public String getTaggingURL() {
		return BASE_URL + "endpoints/";
	}

	public String getMetricsURL() {
		return BASE_URL + "metrics/";
	}
}
