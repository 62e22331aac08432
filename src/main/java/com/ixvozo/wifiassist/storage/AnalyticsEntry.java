/*
 * Holds one analytics record: a target URL, its body and a timestamp.
 */
package com.ixvozo.wifiassist.storage;

public class AnalyticsEntry {
	public String url;
	public String body;
	public long timestamp;

	public AnalyticsEntry(String url, String body, long timestamp) {
		this.url = url;
		this.body = body;
		this.timestamp = timestamp;
	}
}
