// Stand-in for the OpenVPN library: what the NetworkStateDetector found.
package de.blinkt.openvpn;

import android.net.NetworkInfo;

public class NetworkState {
	/** The active network, or null. */
	public NetworkInfo networkInfo;
	/** True when the active network is a hotspot that holds traffic behind a login page. */
	public boolean hotspot;
}
