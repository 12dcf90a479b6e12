/*
 * Immutable value holder for one metric row: the action name, its value and when it was recorded.
 * MetricsDataAccess builds one for each table row it reads.
 */
package com.ralnevan.sdk.metrics;

import java.util.Date;

/**
 * One stored metric.
 */
public class Metric {
	private final String action;
	private final String value;
	private final Date timeStamp;

	public Metric(String action, String value, Date timeStamp) {
		this.action = action;
		this.value = value;
		this.timeStamp = timeStamp;
	}

	public String getAction() {
		return action;
	}

	public String getValue() {
		return value;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}
}
