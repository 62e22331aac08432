// Stand-in for the OpenVPN library: starts a profile. A VPN is a device here: the tunnel comes up
// at once, reporting CONNECTING then CONNECTED to the o listeners.
package de.blinkt.openvpn;

import android.content.Context;

public class x {
	public static void a(y profile, Context context) {
		Context app = context.getApplicationContext();
		r.context = app;
		OpenVPN.starting = true;
		String server = profile.remotes.isEmpty() ? "" : profile.remotes.get(0);
		OpenVPN.state("CONNECTING", server, r.id(app, "state_connecting"), k.CONNECTING);
		synchronized (OpenVPN.class) {
			OpenVPN.totalTx = 0;
			OpenVPN.totalRx = 0;
		}
		r.running = true;
		OpenVpnService.d_3 = true;
		OpenVPN.starting = false;
		OpenVPN.state("CONNECTED", server, r.id(app, "state_connected"), k.CONNECTED);
	}
}
