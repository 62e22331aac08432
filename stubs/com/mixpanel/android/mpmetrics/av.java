// Stand-in for Mixpanel: listener for in-app notifications.
package com.mixpanel.android.mpmetrics;

public interface av {
	void a(aq notification);
}
