/*
 * App-wide text and settings: the share message, the news details service address and the Facebook
 * sign-in permissions.
 */
package com.telbevan.cmmnews;

public class Constant {

	public static final String SHARE = "Watch the latest news and videos on CMM News!";

	/**
	 * Ends with "?", so callers append the query parameters directly.
	 */
	public static final String NEWS_DETAILS_URL = "http://news-portal.example/admin/webservices/news_details.php?";

	/** The Facebook permissions asked for at sign-in. */
	public static final String[] permissions = { "publish_actions" };
}
