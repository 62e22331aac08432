/*
 * Broadcast receiver tied to the network screen. Every broadcast it receives makes the activity
 * refresh its connection status through updateConnectionStatus, which reads the state itself.
 */
package com.ixvozo.wifiassist.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkStateReceiver extends BroadcastReceiver 
{
	final NetworkPropertiesActivity activity;
	
	NetworkStateReceiver(NetworkPropertiesActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{			
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		activity.updateConnectionStatus();
	}
}
