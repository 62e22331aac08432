/*
 * Handles taps in the upgrade list by logging an analytics event and opening
 * NetworkPropertiesActivity for the SSID of the tapped row.
 */
package com.ixvozo.wifiassist.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.ixvozo.wifiassist.activities.NetworkPropertiesActivity;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

class SsidItemClickListener implements AdapterView.OnItemClickListener {
	final SsidViewBinder binder;

	SsidItemClickListener(SsidViewBinder binder) {
		this.binder = binder;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		AnalyticsTracker.trackTimedEvent(binder.fragment.getActivity(),
				"Upgrade", "SecuredHotspot", "WifiSettings", null);
		// The column index is looked up by name on every tap, so it follows whatever projection
		// the adapter's cursor has.
		int ssidColumn = binder.fragment.usageAdapter.getCursor()
				.getColumnIndex("ssid");
		// CursorAdapter.getItem returns the adapter's cursor moved to the tapped position, which
		// is why the cast to Cursor holds.
		String ssid = ((Cursor) binder.fragment.usageAdapter.getItem(position))
				.getString(ssidColumn);
		Intent i = new Intent(binder.fragment.getActivity(),
				NetworkPropertiesActivity.class);
		i.putExtra("SSID", ssid);
		// From this path the BSSID extra is always an empty string.
		i.putExtra("BSSID", "");
		binder.fragment.startActivity(i);
	}
}
