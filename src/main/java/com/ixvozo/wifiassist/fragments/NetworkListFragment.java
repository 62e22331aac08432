/*
 * Lists known and scanned Wi-Fi networks and opens the matching dialog for a tapped row. The
 * NetworkListAdapter is built in onAttach, and both tap handlers treat the adapter's last position
 * as the add-network entry. onResume registers wifiReceiver for network-state, Wi-Fi-state and
 * scan-result broadcasts. onPause unregisters it and cancels the adapter's load task. refreshList
 * and scrollToTop let other code redraw or reposition the list.
 */
package com.ixvozo.wifiassist.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.adapters.NetworkListAdapter;
import com.ixvozo.wifiassist.dialogs.DialogBuilder;
import com.ixvozo.wifiassist.storage.WifiNetworkInfo;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

public class NetworkListFragment extends ListFragment implements
		AdapterView.OnItemLongClickListener {
	protected NetworkListAdapter adapter;
	protected WifiManager wifiManager;
	/**
	 * Constructed with this fragment so broadcasts can reach it. It is registered only between
	 * onResume and onPause.
	 */
	BroadcastReceiver wifiReceiver = new NetworkListReceiver(this);

	// 0: open, 1: WEP, 2: WPA
	public static int securityOf(WifiNetworkInfo nwk) {
		// Scan capabilities take precedence over the saved security text. WPA is tested after WEP,
		// so "[WEP][WPA]" yields 2. Without a scan result, only text containing "Secured" and not
		// "Open" yields 2. Any other text, or null, yields 0; WEP is never inferred from text.
		int protocol = 0;
		String securityInfo = nwk.security;
		if (nwk.scanResult != null) {
			String capabilities = nwk.scanResult.capabilities;
			if (capabilities.contains("WEP")) {
				protocol = 1;
			}
			if (capabilities.contains("WPA")) {
				protocol = 2;
			}
		} else if (securityInfo != null) {
			if (!securityInfo.contains("Open")) {
				if (securityInfo.contains("Secured")) {
					protocol = 2;
				}
			}
		}
		return protocol;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The final position is the add-network row. It passes a null SSID and -1 as security, a
		// value securityOf never returns, since securityOf yields only 0 to 2.
		if (adapter.getCount() - 1 == position) {
			AnalyticsTracker.trackTimedEvent(getActivity(), "Home", "Button",
					"AddWifiNetwork", null);
			DialogBuilder.showAddNetworkDialog(getActivity(), adapter, null,
					-1);
		} else {
			WifiNetworkInfo nwk = (WifiNetworkInfo) adapter.getItem(position);
			// Checks run in a fixed order and the first match picks the dialog: rank 3, then
			// WiFiApp.wifiState 0, then selected, then out of range. Rows without a key must
			// carry a scanResult, since its SSID is read below.
			if (nwk.key != null) {
				if (nwk.rank == 3) {
					DialogBuilder.showConnectedOptions(getActivity(), nwk);
				} else if (WiFiApp.wifiState == 0) {
					DialogBuilder.showWifiOffOptions(getActivity(), adapter,
							nwk);
				} else if (nwk.selected) {
					DialogBuilder.showNotConnectedOptions(getActivity(),
							adapter, nwk);
				} else {
					DialogBuilder.showOutOfRangeOptions(getActivity(), adapter,
							nwk);
				}
			} else {
				AnalyticsTracker.trackTimedEvent(getActivity(), "Home",
						"Button", "AddWifiNetwork", null);

				String ssid = nwk.scanResult.SSID;
				// For an unsaved scanned network, capabilities "[WPA2-PSK-CCMP]" contain "WPA", so
				// the dialog receives security 2 along with the scan's SSID.
				int security = securityOf(nwk);
				DialogBuilder.showAddNetworkDialog(getActivity(), adapter,
						ssid, security);
			}
		}
	}

	public void scrollToTop() {
		ListView list = getListView();
		list.setSelection(0);
	}

	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate, so the adapter exists before any list view is created. It
		// is rebuilt on every attach.
		adapter = new NetworkListAdapter(activity, this);
		setListAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
	}

	@Override
	public void onDetach() {
		// Closes the adapter's database helper when the fragment leaves its activity. The next
		// onAttach creates a new adapter.
		adapter.dbHelper.close();
		super.onDetach();
	}

	/**
	 * Picks the dialog exactly as onListItemClick does. Returning true consumes the long press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		if (adapter.getCount() - 1 == position) {
			AnalyticsTracker.trackTimedEvent(getActivity(), "Home", "Button",
					"AddWifiNetwork", null);
			DialogBuilder.showAddNetworkDialog(getActivity(), adapter, null,
					-1);
		} else {
			WifiNetworkInfo nwk = (WifiNetworkInfo) adapter.getItem(position);
			if (nwk.key != null) {
				if (nwk.rank == 3) {
					DialogBuilder.showConnectedOptions(getActivity(), nwk);
				} else if (WiFiApp.wifiState == 0) {
					DialogBuilder.showWifiOffOptions(getActivity(), adapter,
							nwk);
				} else if (nwk.selected) {
					DialogBuilder.showNotConnectedOptions(getActivity(),
							adapter, nwk);
				} else {
					DialogBuilder.showOutOfRangeOptions(getActivity(), adapter,
							nwk);
				}
			} else {
				AnalyticsTracker.trackTimedEvent(getActivity(), "Home",
						"Button", "AddWifiNetwork", null);

				String ssid = nwk.scanResult.SSID;
				int security = securityOf(nwk);
				DialogBuilder.showAddNetworkDialog(getActivity(), adapter,
						ssid, security);
			}
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// If unregistering throws, for example because registration in onResume failed, the
		// exception is swallowed and cancelLoadTask is not reached.
		try {
			getActivity().unregisterReceiver(wifiReceiver);
			adapter.cancelLoadTask();
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ListView list = getListView();
		// Long-click handling is attached on each resume to whatever list view currently exists.
		list.setLongClickable(true);
		list.setOnItemLongClickListener(this);
		try {
			// These three actions cover connection changes, Wi-Fi being switched on or off, and
			// finished scans, and any of them can change the rows shown.
			IntentFilter filter = new IntentFilter(
					WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			getActivity().registerReceiver(wifiReceiver, filter);
		} catch (Exception e) {
		}
	}
}
