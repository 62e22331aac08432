/*
 * Shows one saved network's cell-tower locations. It reads SSID and BSSID from the hosting
 * activity's intent extras, opens the log store together with its view, and hosts a child
 * CellIDListFragment. The forget button gets enabled and wired to onClick only when onStateChanged
 * reports false. onClick asks for confirmation, handing Yes to ClearLocationsClickListener and
 * Cancel to CancelForgetClickListener. onDestroyView removes the child list fragment and then
 * closes the store.
 */
package com.ixvozo.wifiassist.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixvozo.wifiassist.CellIDListFragment;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.StateChangeListener;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

public class NetworkLocationsFragment extends Fragment implements
		View.OnClickListener, StateChangeListener {
	String ssid;
	String bssid;
	WifiDatabase cellStore;
	Button forgetButton;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity's intent must carry extras, because args is dereferenced without a check.
		Bundle args = getActivity().getIntent().getExtras();
		ssid = args.getString("SSID");
		bssid = args.getString("BSSID");
	}

	@Override
	public void onClick(View v) {
		AnalyticsTracker.trackTimedEvent(getActivity(), "WifiSettings",
				"Advanced", "ClearID", null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		// The SSID extra holds a network key, the same value NetworkSettingsFragment passes to
		// fromKey. extractSsid takes the name part for the message.
		builder.setMessage(String.format("Do you want to forget all CellIDs for %s?",
					WifiNetworkKey.extractSsid(ssid)));

		builder.setTitle("Remove")
				.setPositiveButton("Yes", new ClearLocationsClickListener(this))
				.setNegativeButton("Cancel", new CancelForgetClickListener(this));
		builder.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		// If inflation fails, a blank View is returned and cellStore and forgetButton stay null.
		try {
			v = inflater.inflate(R.layout.network_location, container, false);
			cellStore = DbUtils.openLogStore(getActivity()
					.getApplicationContext());
			forgetButton = (Button) v.findViewById(R.id.forget_cells_button);
			CellIDListFragment frag = (CellIDListFragment) getChildFragmentManager().findFragmentById(R.id.cell_towers_list_fragment);
		} catch (InflateException e) {
			v = new View(inflater.getContext());
		}
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Exceptions from the removal transaction, such as committing after the state was saved,
		// are ignored, so the store still closes.
		try {
			FragmentManager manager = getChildFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();
			Fragment frag = manager.findFragmentById(R.id.cell_towers_list_fragment);
			if (frag != null) {
				trans.remove(frag);
			}
			trans.commit();
		} catch (Exception e) {
		}
		cellStore.close();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStateChanged(boolean isUsingCellID) {
		// Until this runs with false, the button has no click listener. Passing true disables the
		// button but leaves any earlier listener attached.
		if (isUsingCellID) {
			forgetButton.setEnabled(false);
		} else {
			forgetButton.setEnabled(true);
			forgetButton.setOnClickListener(this);
		}
	}
}
