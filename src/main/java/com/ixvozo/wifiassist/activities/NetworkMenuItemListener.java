/*
 * Carries out the overflow menu choices for one network: forgetting it, opening its advanced
 * settings, or opening the log. It reaches the activity and the context through the
 * MoreMenuClickListener that created it.
 */
package com.ixvozo.wifiassist.activities;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

class NetworkMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
	final MoreMenuClickListener parent;
	
	NetworkMenuItemListener(MoreMenuClickListener parent)
	{
		this.parent = parent;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{		
		switch (item.getItemId())
		{
		case R.id.forget:
			AnalyticsTracker.trackTimedEvent(parent.context, "WifiSettings", "More", "Forget", null);
			//remove the network from the saved configurations
			WifiManager wifiManager = WiFiApp.getWifiManager();
			// A negative id means the system has no saved configuration for this network, so only
			// the app's own records are removed. The id is looked up twice, once for the test and
			// once for the removal.
			if (parent.activity.findConfiguredNetworkId() >= 0)
			{
				wifiManager.removeNetwork(parent.activity.findConfiguredNetworkId());
				wifiManager.saveConfiguration();
			}
			// Removes the app's stored settings and cell records for this SSID key and then closes
			// the store. The screen is finished afterwards because the network it describes has
			// been forgotten.
			WifiDatabase database = DbUtils.openLogStore(parent.context);
			WifiNetworkKey key = WifiNetworkKey.fromKey(parent.activity.ssid);
			database.deleteWifiSettings(key);
			database.deleteWifi20Settings(key);
			database.deleteCells(key, null);
			database.close();
			parent.activity.finish();
			break;
		case R.id.advanced:
	        // Open the settings screen
	        Intent i = new Intent(parent.activity, NetworkAdvancedPropertiesActivity.class);	                   
	        //launch the advanced per network settings activity
	        AnalyticsTracker.trackTimedEvent(parent.context, "WifiSettings", "More", "Advanced", null);
	        // The advanced screen receives the network as SSID and BSSID string extras.
	        i.putExtra("SSID", parent.activity.ssid);
	        i.putExtra("BSSID", parent.activity.bssid);
	        parent.activity.startActivity(i);
			break;
		case R.id.log:
	        Intent l = new Intent(parent.activity, LogActivity.class);	                   
	        AnalyticsTracker.trackTimedEvent(parent.context, "WifiSettings", "More", "Log", null);
	        parent.activity.startActivity(l);
			break;
		}
		// Returns true for every item, including ids not matched above, so each click counts as
		// handled.
		return true;
	}
}
