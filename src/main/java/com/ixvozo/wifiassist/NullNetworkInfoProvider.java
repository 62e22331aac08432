/*
 * Each call builds a new Pair of two fixed strings, so callers never receive null.
 */
package com.ixvozo.wifiassist;

import android.util.Pair;

/**
 * Returns a placeholder SSID/BSSID pair.
 *
 */
final class NullNetworkInfoProvider implements NetworkInfoProvider{
	@Override
	public Pair getNetworkInfo() {
		return new Pair<String,String>("No SSID", "No BSSID");
	}
}
