/*
 * Holds one news item as plain string fields that are filled through the setters and read back
 * through the getters; nothing is parsed, checked or derived.
 */
package com.telbevan.cmmnews.database;

/**
 * One news item of the details service.
 */
public class NewsItem {

	/**
	 * Every field is a String, including the id and the date, so callers convert values
	 * themselves; a field that was never set stays null.
	 */
	private String news_id;
	private String news_desc;
	private String news_title;
	private String news_type;
	private String added_date;
	private String image_url;
	private String youtube_id;
	private String youtube_img;

	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}

	public String getNews_desc() {
		return news_desc;
	}

	public void setNews_desc(String news_desc) {
		this.news_desc = news_desc;
	}

	public String getNews_title() {
		return news_title;
	}

	public void setNews_title(String news_title) {
		this.news_title = news_title;
	}

	public String getNews_type() {
		return news_type;
	}

	public void setNews_type(String news_type) {
		this.news_type = news_type;
	}

	public void setAdded_date(String added_date) {
		this.added_date = added_date;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getYoutube_id() {
		return youtube_id;
	}

	public void setYoutube_id(String youtube_id) {
		this.youtube_id = youtube_id;
	}

	public String getYoutube_img() {
		return youtube_img;
	}

	public void setYoutube_img(String youtube_img) {
		this.youtube_img = youtube_img;
	}
}
