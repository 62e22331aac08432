package com.ixvozo.wifiassist.activities;

/**
 * Told which saved network (key and BSSID) the user picked.
 */
interface NetworkListCallbacks {
	void onItemSelected(String networkID, String bssid);
}
