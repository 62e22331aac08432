// Stand-in for the OpenVPN library: network detector.
package de.blinkt.openvpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

public class NetworkStateDetector {
	private final Context context;

	public NetworkStateDetector(Context context) {
		this.context = context;
	}

	public NetworkState detect() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkState state = new NetworkState();
		state.networkInfo = cm.getActiveNetworkInfo();
		if (Build.VERSION.SDK_INT >= 23) {
			NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
			state.hotspot = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
		}
		return state;
	}
}
