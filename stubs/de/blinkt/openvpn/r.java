// Stand-in for the OpenVPN library: the running tunnel. i() stops it and reports NOPROCESS.
package de.blinkt.openvpn;

import android.content.Context;

public class r {
	static volatile boolean running;
	static Context context;

	/** True while the tunnel is up. */
	public static boolean j() {
		return running;
	}

	/** Stops the tunnel; does nothing when none is up. */
	public static synchronized void i() {
		if (!running)
			return;
		running = false;
		OpenVpnService.d_3 = false;
		OpenVPN.updateStateString("NOPROCESS", "", id(context, "state_noprocess"), OpenVPN.ConnectionStatus.LEVEL_NOTCONNECTED);
	}

	static int id(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
