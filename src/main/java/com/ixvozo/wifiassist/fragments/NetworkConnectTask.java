/*
 * Connects the device to the saved Wi-Fi network whose key matches fragment.ssid, working off the
 * UI thread. If Wi-Fi is off it turns it on and waits a second, then enables the first matching
 * configured network. It then polls the fragment once a second until it reports a connection, the
 * task is cancelled, or about 30 seconds pass. The result is always null, and onPostExecute closes
 * the fragment's loader dialog.
 */
package com.ixvozo.wifiassist.fragments;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;

import java.util.List;

class NetworkConnectTask extends AsyncTask<List, Void, Integer>
{
	/**
	 * Must be set before execute(), because both the background thread and the UI thread read it.
	 */
	NetworkSettingsFragment fragment;

	@Override
    protected Integer doInBackground(List... params) 
    {
		try
		{
		WifiManager wifiManager = WiFiApp.getWifiManager();
		
		//make sure that we have wifi on
		if (!wifiManager.isWifiEnabled())
		{
			WiFiApp.enableWifi();
			try 
	        {
    			// Gives the adapter a second to come up before the configured networks are listed.
    			Thread.sleep(1000, 0);
            } catch (InterruptedException e) 
    		{
            	// ignored
            }
		}
		
		List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
		
		//iterates over the available Wi-Fi connections
		for (WifiConfiguration config : networks)
		{
			if (WifiNetworkKey.buildKey(config).compareTo(fragment.ssid) == 0)
			{
				// Passing true also disables the other configured networks, so the device tries
				// only this one.
				wifiManager.enableNetwork(config.networkId, true);
				break;
			}
		}
		
		//wait until we are connected to that specific network or timeout
		for (int i = 0; i < 30 && !fragment.isConnectedToSavedNetwork() && !this.isCancelled(); i++)
		{
			try 
	        {
    			Thread.sleep(1000, 0);
            } catch (InterruptedException e) 
    		{
            	// ignored
            }
		}
			
        return null;
		}
		catch (Exception e)
		{
			// Any exception ends the task with the same null result, so onPostExecute still
			// dismisses the loader.
			return null;
		}
    }
	
	@Override
    protected void onPostExecute(Integer i) 
    {
		dismissProgress(i);
	}
	
	protected void dismissProgress(Integer i)
	{
		if (fragment.loader != null)
		{
			fragment.loader.dismiss();
		}
		super.onPostExecute(i);
	}
}
