// Stand-in for the OpenVPN library: state listener (state name, message, string resource id, level).
package de.blinkt.openvpn;

public interface o {
	void a(String state, String message, int resId, k level);
}
