// Stand-in for the OpenVPN library: profile manager, keeping the profiles by name.
package de.blinkt.openvpn;

import android.content.Context;

import java.util.HashMap;

public class v {
	private static v instance;
	final HashMap<String, y> profiles = new HashMap<String, y>();

	public static synchronized v a(Context context) {
		if (instance == null)
			instance = new v();
		return instance;
	}

	/** Keeps the profile, replacing any of the same name. */
	public static synchronized void a(y profile) {
		if (instance == null)
			instance = new v();
		instance.profiles.put(profile.g, profile);
	}
}
