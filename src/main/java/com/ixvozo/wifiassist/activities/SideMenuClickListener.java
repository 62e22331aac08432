/*
 * Click handler for the action bar menu button that opens or closes AssistantActivity's navigation
 * drawer. Only opening also syncs service state and logs an event. After either branch, the icon
 * is reset to the normal hamburger image.
 */
package com.ixvozo.wifiassist.activities;

import android.view.View;
import android.widget.ImageView;

import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

class SideMenuClickListener implements View.OnClickListener {
	final AssistantActivity activity;
	
	SideMenuClickListener(AssistantActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.drawerLayout.isDrawerOpen(activity.drawerList)) {
			activity.drawerLayout.closeDrawer(activity.drawerList);
		} else {
			activity.drawerLayout.openDrawer(activity.drawerList);
			activity.syncServiceState();
			AnalyticsTracker.trackTimedEvent(v.getContext(),"Home","Button","SideMenu",null);
		}
		((ImageView)v).setImageResource(R.drawable.icn_ab_hamburger_normal);
	}
}
