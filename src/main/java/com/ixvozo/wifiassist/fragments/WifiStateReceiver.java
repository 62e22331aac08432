/*
 * Reloads the fragment's data when Wi-Fi reports a connected network and VpnLauncher says it is
 * not finished.
 */
package com.ixvozo.wifiassist.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.ixvozo.wifiassist.launch.VpnLauncher;

class WifiStateReceiver extends BroadcastReceiver {
	final UpgradeFragment fragment;

	WifiStateReceiver(UpgradeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with any other action are ignored.
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			NetworkInfo netInfo = (NetworkInfo) intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Every connected broadcast triggers a reload, so repeated broadcasts reload
			// repeatedly.
			if (netInfo.isConnected() && !VpnLauncher.isFinished()) {
				fragment.loadData();
			}
		}
	}

}
