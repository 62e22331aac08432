// Stand-in for the OpenVPN library: a config that cannot be read.
package de.blinkt.openvpn;

public class c extends Exception {
	public c(String message) {
		super(message);
	}
}
