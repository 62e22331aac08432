/*
 * On the UI thread, redraws the fragment's state view. It starts the VPN unless WiFiApp.vpnState
 * is already 2, then selects hotspot 2.
 */
package com.ixvozo.wifiassist.fragments;

import com.ixvozo.wifiassist.WiFiApp;

class StatusRunnable implements Runnable {
	final DelayedStatusThread thread;

	StatusRunnable(DelayedStatusThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.fragment.showStateView(thread.fragment.context,
				thread.fragment.dropdownView);
		if (WiFiApp.vpnState != 2) {
			thread.fragment.listener.startVpn();
		}
		thread.fragment.listener
				.selectHotspot(2);

	}
}
