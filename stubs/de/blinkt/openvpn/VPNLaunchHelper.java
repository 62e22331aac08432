// Stand-in for the OpenVPN library: starts a profile. A VPN is a device here: the tunnel comes up
// at once, reporting CONNECTING then CONNECTED to the state listeners.
package de.blinkt.openvpn;

import android.content.Context;

public class VPNLaunchHelper {
	public static void startOpenVpn(VpnProfile profile, Context context) {
		Context app = context.getApplicationContext();
		OpenVpnManagementThread.context = app;
		OpenVPN.starting = true;
		String server = profile.remotes.isEmpty() ? "" : profile.remotes.get(0);
		OpenVPN.updateStateString("CONNECTING", server, OpenVpnManagementThread.id(app, "state_connecting"), OpenVPN.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
		synchronized (OpenVPN.class) {
			OpenVPN.totalIn = 0;
			OpenVPN.totalOut = 0;
		}
		OpenVpnManagementThread.running = true;
		OpenVpnService.running = true;
		OpenVPN.starting = false;
		OpenVPN.updateStateString("CONNECTED", server, OpenVpnManagementThread.id(app, "state_connected"), OpenVPN.ConnectionStatus.LEVEL_CONNECTED);
	}
}
