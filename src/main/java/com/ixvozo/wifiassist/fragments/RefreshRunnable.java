/*
 * On the UI thread, redraws the fragment's state view, stops the VPN, then selects hotspot 1
 * through the listener, in that order.
 */
package com.ixvozo.wifiassist.fragments;

class RefreshRunnable implements Runnable {
	final DelayedRefreshThread thread;

	RefreshRunnable(DelayedRefreshThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.fragment.showStateView(thread.fragment.context,
				thread.fragment.dropdownView);
		thread.fragment.listener.stopVpn();
		thread.fragment.listener
				.selectHotspot(1);

	}
}
