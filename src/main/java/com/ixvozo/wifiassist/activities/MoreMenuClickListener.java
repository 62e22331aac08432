/*
 * Opens the network screen's overflow popup menu when its button is tapped, logging the tap first.
 * It hands itself to NetworkMenuItemListener, which reads this listener's activity and context
 * fields to act on the chosen item.
 */
package com.ixvozo.wifiassist.activities;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

class MoreMenuClickListener implements View.OnClickListener
{
	final NetworkPropertiesActivity activity;
	final Context context; 
	
	MoreMenuClickListener(NetworkPropertiesActivity activity, Context context)
	{
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public void onClick(View v)
	{
		AnalyticsTracker.trackTimedEvent(v.getContext(), "WifiSettings", "More", "0", null);
		PopupMenu menu = new PopupMenu(activity, v);
		// A wifiState of 0 picks the menu variant for Wi-Fi being off; any other value gets the
		// full menu.
		if (WiFiApp.wifiState == 0)					
			menu.getMenuInflater().inflate(R.menu.settings_menu_network_wifi_off, menu.getMenu());
		else
			menu.getMenuInflater().inflate(R.menu.settings_menu_network, menu.getMenu());
		menu.setOnMenuItemClickListener(new NetworkMenuItemListener(this));	
		menu.show();		
	}
}
