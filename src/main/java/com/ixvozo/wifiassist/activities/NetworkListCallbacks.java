package com.ixvozo.wifiassist.activities;

/**
 * Told which saved network (key and BSSID) the user picked.
 */
interface NetworkListCallbacks {
	void onItemSelected2(String networkID, String bssid);
}
