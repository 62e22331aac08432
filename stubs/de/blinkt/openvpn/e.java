// Stand-in for the OpenVPN library: network detector.
package de.blinkt.openvpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

public class e {
	private final Context context;

	public e(Context context) {
		this.context = context;
	}

	public h a() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		h state = new h();
		state.b = cm.getActiveNetworkInfo();
		if (Build.VERSION.SDK_INT >= 23) {
			NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
			state.a = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
		}
		return state;
	}
}
