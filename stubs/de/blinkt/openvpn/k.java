// Stand-in for the OpenVPN library: level of a reported state.
package de.blinkt.openvpn;

public enum k {
	CONNECTING, CONNECTED, NOTCONNECTED
}
