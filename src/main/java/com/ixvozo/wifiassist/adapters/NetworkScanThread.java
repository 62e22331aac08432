/*
 * Builds the raw network list off the UI thread and hands it to LoaderStartRunnable on the UI
 * thread, which starts the NetworkListTask. The static loading flag is 1 only while run executes.
 * It is reset as soon as the runnable is posted, not when the list task finishes.
 */
package com.ixvozo.wifiassist.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

class NetworkScanThread extends Thread {

	final NetworkListAdapter adapter;
	final NetworkListAdapter listener;

	NetworkScanThread (NetworkListAdapter networkListAdapter, NetworkListAdapter resultListener) {
		adapter = networkListAdapter;
		listener = resultListener;

	}

	@Override
	public void run() {

		NetworkListAdapter.loading = 1;

		final WifiManager wm = (WifiManager) adapter.context
			.getSystemService(Context.WIFI_SERVICE);

		adapter.wifiEnabled = wm.isWifiEnabled();

		final ArrayList networkList = adapter.wifiEnabled ? adapter.buildNetworkList(wm) : adapter.loadSavedNetworks();

		// The old task is cancelled and its dao closed here, before the new task is created on the
		// UI thread.
		if (adapter.loadTask != null) {
			adapter.loadTask.cancel(true);
			try {
				adapter.loadTask.dao.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// adapter.context must be an Activity for this cast to succeed.
		Activity loadActivity = (Activity)adapter.context;
		// the list task is started on the UI thread
		loadActivity.runOnUiThread(new LoaderStartRunnable(this, wm, networkList));

		NetworkListAdapter.loading = 0;
	}

}
