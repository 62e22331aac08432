// Stand-in for the OpenVPN library: a VPN profile, as read by ConfigParser.
package de.blinkt.openvpn;

import android.content.Context;

import java.util.HashMap;
import java.util.Vector;

public class VpnProfile {
	/** Connect retries before giving up, "-1" for no limit. Set by the caller. */
	public String mConnectRetryMax;
	/** The profile's name. */
	public String mName;
	/** "remote" lines: host port [proto]. */
	final Vector<String> remotes = new Vector<String>();
	/** Other directives and inline blocks, by name. */
	final HashMap<String, String> options = new HashMap<String, String>();
	String mUsername;
	String mPassword;

	/** The string resource id of the profile's first problem, or of no_error_found. */
	public int checkProfile(Context context) {
		String name = mUsername == null || mUsername.length() == 0 ? "error_empty_username" : "no_error_found";
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
