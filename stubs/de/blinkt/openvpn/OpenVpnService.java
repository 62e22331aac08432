// Stand-in for the OpenVPN library's VPN service (declared with BIND_VPN_SERVICE).
package de.blinkt.openvpn;

import android.net.VpnService;

public class OpenVpnService extends VpnService {
	/** True while the tunnel is up. */
	public static volatile boolean running;
	/** The activity the running VPN leads back to. */
	public static Class mNotificationActivityClass;
}
