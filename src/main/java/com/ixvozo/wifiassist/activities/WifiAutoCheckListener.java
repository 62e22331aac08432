/*
 * Relays changes to the Wi-Fi automation checkbox to the network screen after logging them. Both
 * states log a timed event, On or Off, and then pass the same arguments to the activity's
 * onCheckedChanged, which does the actual work.
 */
package com.ixvozo.wifiassist.activities;

import android.widget.CompoundButton;

import com.ixvozo.wifiassist.util.AnalyticsTracker;

class WifiAutoCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final NetworkPropertiesActivity activity;
	
	WifiAutoCheckListener(NetworkPropertiesActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
		{
			AnalyticsTracker.trackTimedEvent(buttonView.getContext(), "WifiSettings", "WifiAuto", "On", null);
			//pass the change on to the activity
	    	activity.onCheckedChanged(buttonView, isChecked);
		}
		else
		{
			//non-ticked checkbox
			AnalyticsTracker.trackTimedEvent(buttonView.getContext(), "WifiSettings", "WifiAuto", "Off", null);
			//pass the change on to the activity
	    	activity.onCheckedChanged(buttonView, isChecked);
		}
	}
}
