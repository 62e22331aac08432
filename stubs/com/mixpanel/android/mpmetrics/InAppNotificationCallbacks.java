// Stand-in for Mixpanel: told of an in-app notification found for the user.
package com.mixpanel.android.mpmetrics;

public interface InAppNotificationCallbacks {
	void foundNotification(InAppNotification notification);
}
