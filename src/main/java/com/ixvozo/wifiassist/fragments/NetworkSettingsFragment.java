/*
 * Shows and edits a saved network's automatic Wi-Fi on and off settings. onCreateView inflates the
 * layout and opens the store. onActivityCreated then reads the SSID and BSSID extras, loads the
 * saved pair, checks the boxes, and registers a receiver for supplicant, Wi-Fi-state and
 * network-state broadcasts. Each box change writes both flags back. The store closes in
 * onDestroyView, the receiver is unregistered in onDestroy, and any lookupTask is cancelled on
 * detach.
 */
package com.ixvozo.wifiassist.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvozo.wifiassist.NetworkInfoProvider;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

import java.util.List;

public class NetworkSettingsFragment extends Fragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, NetworkInfoProvider {
	CheckBox wifiOnCheck;
	CheckBox wifiOffCheck;
	Pair<Boolean, Boolean> settings;
	WifiDatabase wifiStore;
	String ssid = null;
	String bssid = null;
	DismissableProgressDialog loader = null;
	private BroadcastReceiver receiver = new NetworkSettingsReceiver(this);
	NetworkConnectTask lookupTask = null;
	TextView propertyView;

	/**
	 * Hands the SSID and BSSID extras to NetworkInfoProvider callers. Both are null until
	 * onActivityCreated has run.
	 */
	@Override
	public Pair getNetworkInfo() {
		return new Pair(ssid, bssid);
	}

	/**
	 * Returns true only when Wi-Fi is connected and enabled, and the configured network whose
	 * networkId matches the current connection builds a key equal to the ssid extra. In every
	 * other case it returns false.
	 */
	public boolean isConnectedToSavedNetwork() {
		WifiManager wifiManager = (WifiManager) getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info.isConnected() && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				int curNetId = wifiInfo.getNetworkId();
				List<WifiConfiguration> configurations = wifiManager
						.getConfiguredNetworks();
				for (WifiConfiguration wifi : configurations) {
					if (wifi.networkId == curNetId) {
						String key = WifiNetworkKey.buildKey(wifi);
						// compareTo returning 0 means the two strings are equal.
						if (key.compareTo(ssid) == 0) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getActivity().getIntent().getExtras();
		ssid = args.getString("SSID");
		bssid = args.getString("BSSID");
		// settings.first is auto-on and settings.second is auto-off, the same order
		// updateWifiSettings receives them in below.
		settings = wifiStore.getAutoSettings(WifiNetworkKey
				.fromKey(ssid));
		// The boxes are set before the listeners are attached, so loading the saved values does
		// not fire onCheckedChanged and rewrite the store.
		wifiOnCheck.setChecked(settings.first);
		wifiOffCheck.setChecked(settings.second);
		wifiOnCheck.setOnCheckedChangeListener(this);
		wifiOffCheck.setOnCheckedChangeListener(this);
		IntentFilter filter = new IntentFilter(
				WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
		if (checkBox == wifiOnCheck) {
			if (isChecked) {
				AnalyticsTracker.trackTimedEvent(getActivity(),
						"WifiSettings", "Advanced", "AutoOnEnabled", null);

			} else {
				AnalyticsTracker.trackTimedEvent(getActivity(),
						"WifiSettings", "Advanced", "AutoOnDisabled", null);
			}
			// Both flags are stored on every change: the changed box's new state plus the other
			// box's current state. For example, checking auto-on while auto-off is checked stores
			// (true, true).
			wifiStore.updateWifiSettings(WifiNetworkKey.fromKey(ssid), Boolean.valueOf(isChecked), Boolean.valueOf(wifiOffCheck.isChecked()));
		} else if (checkBox == wifiOffCheck) {
			if (isChecked) {
				AnalyticsTracker.trackTimedEvent(getActivity(),
						"WifiSettings", "Advanced", "AutoOffEnabled", null);
			} else {
				AnalyticsTracker.trackTimedEvent(getActivity(),
						"WifiSettings", "Advanced", "AutoOffDisabled", null);
			}
			wifiStore.updateWifiSettings(WifiNetworkKey.fromKey(ssid), Boolean.valueOf(wifiOnCheck.isChecked()), Boolean.valueOf(isChecked));
		}
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		v = inflater.inflate(R.layout.network_settings, container, false);
		wifiOnCheck = (CheckBox) v.findViewById(R.id.wifi_on_check);
		wifiOffCheck = (CheckBox) v.findViewById(R.id.wifi_off_check);
		wifiStore = DbUtils.openLogStore(getActivity().getApplicationContext());
		propertyView = (TextView) v.findViewById(R.id.network_property);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated. It runs after onDestroyView has
		// already closed the store.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onDestroyView() {
		// The store is opened in onCreateView and closed here, so it lives exactly as long as the
		// view.
		wifiStore.close();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		if (lookupTask != null) {
			// cancel(true) allows the running task to be interrupted. Nulling the field keeps a
			// later detach from cancelling it again.
			lookupTask.cancel(true);
			lookupTask = null;
		}
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
