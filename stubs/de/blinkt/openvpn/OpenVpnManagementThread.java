// Stand-in for the OpenVPN library: the running tunnel. stopOpenVPN() stops it and reports NOPROCESS.
package de.blinkt.openvpn;

import android.content.Context;

public class OpenVpnManagementThread {
	static volatile boolean running;
	static Context context;

	/** True while the tunnel is up. */
	public static boolean isRunning() {
		return running;
	}

	/** Stops the tunnel; does nothing and returns false when none is up. */
	public static synchronized boolean stopOpenVPN() {
		if (!running)
			return false;
		running = false;
		OpenVpnService.running = false;
		OpenVPN.updateStateString("NOPROCESS", "", id(context, "state_noprocess"), OpenVPN.ConnectionStatus.LEVEL_NOTCONNECTED);
		return true;
	}

	static int id(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
