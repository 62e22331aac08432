/*
 * Shows a list of configured networks through a ConfiguredNetworkAdapter built in onViewCreated
 * and reloaded on every onResume. The host activity must implement both NetworkInfoProvider and
 * StateChangeListener; onAttach casts it to each and fails fast otherwise. Until attachment,
 * callbacks point at a shared provider that does nothing. onDestroy closes the database held by
 * the adapter.
 */
package com.ixvozo.wifiassist;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class CellIDListFragment extends ListFragment {

	/**
	 * Shared placeholder used before onAttach replaces it with the activity.
	 */
	private static NetworkInfoProvider dummyCallbacks = new NullNetworkInfoProvider();

	ConfiguredNetworkAdapter adapter;

	NetworkInfoProvider callbacks = dummyCallbacks;

	StateChangeListener stateChangeListener;

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
	}

	public void reloadList() {
		adapter.reloadNetworks();
	}

	boolean isListEmpty() {
		return adapter.getCount() == 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			callbacks = (NetworkInfoProvider) activity;
			stateChangeListener = (StateChangeListener) activity;
		} catch (ClassCastException e) {
			// The rethrown exception names the activity that lacks the interfaces.
			throw new ClassCastException(activity.toString()
					+ "must implement CellIDListFragment callbacks");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The adapter's database is closed before the fragment itself is torn down.
		adapter.db.close();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onViewCreated, so the adapter exists by the time the list is reloaded.
		reloadList();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		TelephonyManager telephonyManager = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The application context is passed so the adapter does not hold the activity itself.
		adapter = new ConfiguredNetworkAdapter(this, telephonyManager,
				getActivity().getApplicationContext());

		setListAdapter(adapter);
	}
}
