package com.ixvozo.wifiassist.activities;

import android.widget.CompoundButton;

import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.util.AnalyticsTracker;
import com.ixvozo.wifiassist.launch.VpnLauncher;

class VpnAutoCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final NetworkPropertiesActivity activity;
	
	VpnAutoCheckListener(NetworkPropertiesActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1)
	{
		//offer the upgrade when the checkbox gets ticked while there are 5 or more vpn entries,
		//the vpn is not running and the ssid is not in the recent 5
		WifiNetworkKey kss = WifiNetworkKey.fromKey(activity.ssid);
		// All three checks run on every change, unticking included, where their results go unused.
		boolean isR = activity.settingsStore.isSsidRecent(kss, 5);
		boolean b = ((activity.settingsStore.countVpnEntries() >= 5));
		boolean vpnRunning = VpnLauncher.isRunning();
		if (arg1)
		{
			// The tick is blocked only when all three hold; a running vpn or a recent ssid always
			// lets it through.
			if (b && !isR && !vpnRunning)
			{
				// Unchecking after this fires this listener again with false, which logs "Off" and
				// passes the change on.
				activity.showUpgrade();
				//un-check the checkbox so it is consistent
				arg0.setChecked(false);
			}
			else
			{
				AnalyticsTracker.trackTimedEvent(arg0.getContext(), "WifiSettings", "VPNAuto", "On", null);
				//pass the change on to the activity
				activity.onCheckedChanged(arg0, arg1);
			}
		}
		else
		{
			//non-ticked checkbox
			AnalyticsTracker.trackTimedEvent(arg0.getContext(), "WifiSettings", "VPNAuto", "Off", null);
			//pass the change on to the activity
			activity.onCheckedChanged(arg0, arg1);
		}
	}
	
	
}
