/*
 * Click handler for the upgrade entry in AssistantActivity. It logs a home-button event and an
 * Upgrade event, then asks the activity to start the upgrade flow.
 */
package com.ixvozo.wifiassist.activities;

import android.view.View;

import com.ixvozo.wifiassist.util.AnalyticsTracker;

class UpgradeClickListener implements View.OnClickListener {
	final AssistantActivity activity;
	
	UpgradeClickListener(AssistantActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		AnalyticsTracker.trackTimedEvent(v.getContext(),"Home","Button","Upgrade",null);
		AnalyticsTracker.trackEvent(v.getContext(),"Upgrade");
		activity.startUpgrade();
	}
}
