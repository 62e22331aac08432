// Stand-in for the OpenVPN library: a VPN profile, as read by the config parser b.
package de.blinkt.openvpn;

import android.content.Context;

import java.util.HashMap;
import java.util.Vector;

public class y {
	/** Set by the caller. */
	public String V;
	/** The profile's name. */
	public String g;
	/** "remote" lines: host port [proto]. */
	final Vector<String> remotes = new Vector<String>();
	/** Other directives and inline blocks, by name. */
	final HashMap<String, String> options = new HashMap<String, String>();
	String username;
	String password;

	/** The string resource id of the profile's first problem, or of no_error_found. */
	public int c(Context context) {
		String name = username == null || username.length() == 0 ? "error_empty_username" : "no_error_found";
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
