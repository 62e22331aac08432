package com.ixvozo.wifiassist.fragments;

import com.ixvozo.wifiassist.WiFiApp;

/**
 * runs WifiManager.startScan every so often while fragment is running
 */
class WifiScanThread extends Thread {
	final MainFragment fragment;

	WifiScanThread(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Checked once per round; stopping also interrupts the current wait of up to 20 seconds,
		// which ends the thread.
		while (fragment.scanning) {
			synchronized (this) {
				WiFiApp.getWifiManager().startScan();
				try {
                    wait(fragment.scanIntervalMs);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

}
