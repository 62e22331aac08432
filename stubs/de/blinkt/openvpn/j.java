// Stand-in for the OpenVPN library: byte count listener.
package de.blinkt.openvpn;

public interface j {
	void a(long totalTx, long totalRx, long txDelta, long rxDelta);
}
