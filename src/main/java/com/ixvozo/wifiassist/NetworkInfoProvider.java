package com.ixvozo.wifiassist;

import android.util.Pair;

/**
 * Network identity provider.
 *
 */
public interface NetworkInfoProvider {
	/**
	 * ConfiguredNetworkAdapter uses first as the network key and SSID source, and second as the
	 * BSSID.
	 */
	Pair getNetworkInfo();
}
