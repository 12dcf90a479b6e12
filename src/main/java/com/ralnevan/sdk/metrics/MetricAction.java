/*
 * Fixed set of metric kinds; each reports its own constant name as the metric name.
 */
package com.ralnevan.sdk.metrics;

/**
 * The metric actions the SDK records.
 */
public enum MetricAction {
	/** app installed with notifications enabled */
	AINE,
	/** app installed with notifications disabled */
	AIND,
	/** a system notification was displayed */
	SN_DISP;

	public String getMetricName() {
		return name();
	}
}
