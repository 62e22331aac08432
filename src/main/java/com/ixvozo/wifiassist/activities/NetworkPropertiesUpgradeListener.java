/*
 * Handles the upgrade button on the network screen. The tap is logged both as a timed settings
 * event and as a plain Upgrade event, and then the activity shows its upgrade offer.
 */
package com.ixvozo.wifiassist.activities;

import android.view.View;

import com.ixvozo.wifiassist.util.AnalyticsTracker;

class NetworkPropertiesUpgradeListener implements View.OnClickListener
{
	final NetworkPropertiesActivity activity;
	
	NetworkPropertiesUpgradeListener(NetworkPropertiesActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		AnalyticsTracker.trackTimedEvent(v.getContext(), "WifiSettings", "Upgrade", "0", null);
		AnalyticsTracker.trackEvent(v.getContext(), "Upgrade");
		activity.showUpgrade();
	}
}
