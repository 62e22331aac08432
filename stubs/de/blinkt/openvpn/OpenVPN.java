// Stand-in for the OpenVPN library: the listener registry and the "device" side that reports
// connection states (o listeners) and byte counts (j listeners).
package de.blinkt.openvpn;

import java.util.Vector;

public class OpenVPN {
	static final Vector<o> stateListeners = new Vector<o>();
	static final Vector<j> byteListeners = new Vector<j>();
	/** Messages logged by their string resource id. */
	static final Vector<Integer> log = new Vector<Integer>();
	/** True while x.a is starting a profile. */
	static volatile boolean starting;
	static long totalTx, totalRx;

	/** A listener already registered stays registered once. */
	public static void a(o listener) {
		if (!stateListeners.contains(listener))
			stateListeners.add(listener);
	}

	public static void b(o listener) {
		stateListeners.remove(listener);
	}

	public static void a(j listener) {
		if (!byteListeners.contains(listener))
			byteListeners.add(listener);
	}

	public static void b(j listener) {
		byteListeners.remove(listener);
	}

	/** True while a start is under way. */
	public static boolean b() {
		return starting;
	}

	public static void a(int resId) {
		log.add(resId);
	}

	static void state(String state, String message, int resId, k level) {
		for (o listener : stateListeners.toArray(new o[0]))
			listener.a(state, message, resId, level);
	}

	/**
	 * The device side of the tunnel: tx and rx are the bytes sent and received since the profile
	 * started. The j listeners get both totals and the change since the last report.
	 */
	public static synchronized void reportTraffic(long tx, long rx) {
		long txDelta = tx - totalTx;
		long rxDelta = rx - totalRx;
		totalTx = tx;
		totalRx = rx;
		for (j listener : byteListeners.toArray(new j[0]))
			listener.a(tx, rx, txDelta, rxDelta);
	}
}
