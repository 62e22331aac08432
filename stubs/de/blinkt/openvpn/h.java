// Stand-in for the OpenVPN library: what the network detector e found.
package de.blinkt.openvpn;

import android.net.NetworkInfo;

public class h {
	/** The active network, or null. */
	public NetworkInfo b;
	/** True when the active network is a hotspot that holds traffic behind a login page. */
	public boolean a;
}
