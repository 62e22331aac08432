// Stand-in for the OpenVPN library: profile manager, keeping the profiles by name.
package de.blinkt.openvpn;

import android.content.Context;

import java.util.HashMap;

public class ProfileManager {
	private static ProfileManager instance;
	final HashMap<String, VpnProfile> profiles = new HashMap<String, VpnProfile>();

	public static synchronized ProfileManager getInstance(Context context) {
		if (instance == null)
			instance = new ProfileManager();
		return instance;
	}

	/** Keeps the profile, replacing any of the same name. */
	public static synchronized void setTemporaryProfile(VpnProfile profile) {
		if (instance == null)
			instance = new ProfileManager();
		instance.profiles.put(profile.mName, profile);
	}
}
