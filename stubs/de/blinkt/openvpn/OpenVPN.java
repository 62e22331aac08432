// Stand-in for the OpenVPN library: the listener registry and the "device" side that reports
// connection states (StateListener) and byte counts (ByteCountListener).
package de.blinkt.openvpn;

import java.util.Vector;

public class OpenVPN {
	/** Level of a reported state. */
	public enum ConnectionStatus {
		LEVEL_CONNECTING_NO_SERVER_REPLY_YET, LEVEL_CONNECTED, LEVEL_NOTCONNECTED
	}

	/** State listener (state name, message, string resource id, level). */
	public interface StateListener {
		void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
	}

	/** Byte count listener: both totals, then the change since the last report. */
	public interface ByteCountListener {
		void updateByteCount(long in, long out, long diffIn, long diffOut);
	}

	static final Vector<StateListener> stateListeners = new Vector<StateListener>();
	static final Vector<ByteCountListener> byteListeners = new Vector<ByteCountListener>();
	/** Messages logged by their string resource id. */
	static final Vector<Integer> log = new Vector<Integer>();
	/** True while VPNLaunchHelper.startOpenVpn is starting a profile. */
	static volatile boolean starting;
	static long totalIn, totalOut;

	/** A listener already registered stays registered once. */
	public static void addStateListener(StateListener listener) {
		if (!stateListeners.contains(listener))
			stateListeners.add(listener);
	}

	public static void removeStateListener(StateListener listener) {
		stateListeners.remove(listener);
	}

	public static void addByteCountListener(ByteCountListener listener) {
		if (!byteListeners.contains(listener))
			byteListeners.add(listener);
	}

	public static void removeByteCountListener(ByteCountListener listener) {
		byteListeners.remove(listener);
	}

	/** True while a start is under way. */
	public static boolean isStarting() {
		return starting;
	}

	public static void logError(int resId) {
		log.add(resId);
	}

	static void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
		for (StateListener listener : stateListeners.toArray(new StateListener[0]))
			listener.updateState(state, msg, resId, level);
	}

	/**
	 * The device side of the tunnel: in and out are the bytes received and sent since the profile
	 * started. The ByteCountListeners get both totals and the change since the last report.
	 */
	public static synchronized void updateByteCount(long in, long out) {
		long diffIn = in - totalIn;
		long diffOut = out - totalOut;
		totalIn = in;
		totalOut = out;
		for (ByteCountListener listener : byteListeners.toArray(new ByteCountListener[0]))
			listener.updateByteCount(in, out, diffIn, diffOut);
	}
}
