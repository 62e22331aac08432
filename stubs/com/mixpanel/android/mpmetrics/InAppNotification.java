// Stand-in for Mixpanel: an in-app notification.
package com.mixpanel.android.mpmetrics;

public class InAppNotification {
	private final String title;
	private final String body;

	public InAppNotification(String title, String body) {
		this.title = title;
		this.body = body;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}
}
