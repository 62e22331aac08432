/*
 * Handles Wi-Fi adapter broadcasts and Wi-Fi connection broadcasts for AssistantService, working
 * through static state it shares with the service and WiFiApp. Adapter changes refresh WiFiApp's
 * cached state, pause or notify when Wi-Fi goes off, resume when it comes back, and persist the
 * new adapter state. Connection changes start a fresh ConnectionTask on connect and stop the VPN
 * on disconnect. Every broadcast ends by clearing AssistantService.justStarted.
 */
package com.ixvozo.wifiassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.ixvozo.wifiassist.backend.AsyncTaskExecutor;

class NetworkStateReceiver extends BroadcastReceiver {
	final AssistantService service;

	NetworkStateReceiver(AssistantService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Read before any handling, so both VPN stop calls below use the SSID that was stored
		// before this broadcast.
		String currentSsid = service.getStoredSsid();
		if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
			WiFiApp.refreshWifiState();
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLED:
					Log.i("AssistantService2", "WIFI_STATE_CHANGED_ACTION ----  WIFI_STATE_DISABLED");
					AssistantService.lastWifiState = service.getSavedWifiState();
					Log.i("AssistantService2","last-wifi-state:"+AssistantService.lastWifiState);
					if(service.shouldAutoPause()){ 
						AssistantService.pause(context); 
					}else{
						NotificationHelper.showNotification(context, 5, null);
					}
					try {
						service.updateWifiState(false);
					} catch (Exception e) {
						service.logException(e);
					}
					service.stopVpn(currentSsid);
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					Log.i("AssistantService2", "WIFI_STATE_CHANGED_ACTION ----  WIFI_STATE_DISABLING");
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					Log.i("AssistantService2", "WIFI_STATE_CHANGED_ACTION ----  WIFI_STATE_ENABLED");
					WiFiApp.refreshWifiState();
					// This is still the value from before this broadcast, since lastWifiState is
					// set only after the switch.
					if (AssistantService.lastWifiState != -1) {
						service.resume(context);
					}
					WiFiApp.wifiDisabledByApp = false;
					break;
	
				case WifiManager.WIFI_STATE_ENABLING:
					Log.i("AssistantService2", "WIFI_STATE_CHANGED_ACTION ----  WIFI_STATE_ENABLING");
					service.resume(context);
					try {
						service.updateWifiState(false);
					} catch (Exception e) {
						service.logException(e);
					}
					break;
			}
			// Set for every adapter state, unhandled ones included, and then persisted.
			AssistantService.lastWifiState = wifiState;
			AssistantService.saveWifiState();
			
		}
		
		if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			try {
				service.updateWifiState(false);
			} catch (Exception e) {
				service.logException(e);
			}

			NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (ni != null) {
				NetworkInfo.State networkState = ni.getState();
		
				switch (networkState) {
					case CONNECTED:
						// A task from an earlier connect is cancelled so that only the newest one
						// delivers a result; its wait loop checks isCancelled.
						if(service.connectionTask!=null){
							service.connectionTask.cancel(true);
						}
						service.connectionTask =new ConnectionTask(service,context);
						
						AsyncTaskExecutor.execute(service.connectionTask);
						break;

					case CONNECTING:
						Log.i("AssistantService2", "NETWORK_STATE_CHANGED_ACTION ----  CONNECTING");
						break;

					case DISCONNECTED:
						Log.i("AssistantService2", "NETWORK_STATE_CHANGED_ACTION ----  DISCONNECTED");
						if(AssistantService.isPaused()==false){
							AssistantService.showServiceNotification();
	                    }
						service.onVpnStop(context, currentSsid);
						// Clearing this makes the next ConnectionTask on Lollipop or later reset
						// the pause state instead of consuming the flag.
						AssistantService.autoPauseEnabled = false;
						break;

					case DISCONNECTING:
						Log.i("AssistantService2", "NETWORK_STATE_CHANGED_ACTION ----  DISCONNECTING");
						break;
						
	            }
				// Recorded only when the broadcast carried NetworkInfo, whatever its state.
				AssistantService.lastNetworkState = networkState;
			}
		}
		AssistantService.justStarted = false;
	}
}
