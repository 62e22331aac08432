/*
 * Binds SSID text for the upgrade list and lets SimpleCursorAdapter bind every other column
 * itself.
 */
package com.ixvozo.wifiassist.fragments;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixvozo.wifiassist.storage.WifiNetworkKey;

class SsidViewBinder implements SimpleCursorAdapter.ViewBinder {
	final UpgradeFragment fragment;

	SsidViewBinder(UpgradeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// Sets the list's item click listener again on every bind call, replacing the one set
		// before.
		fragment.vpnListView
				.setOnItemClickListener(new SsidItemClickListener(this));
		// Only cursor column 1 is bound by hand. Returning false leaves the default binding for
		// the others.
		if (columnIndex == 1) {
			TextView ssidLabel = (TextView) view;
			// Text comes from the ssid column by name, not from columnIndex. The replace strips
			// every double quote, so a name returned as "Home" shows as Home.
			ssidLabel.setText(WifiNetworkKey.extractSsid(
					cursor.getString(cursor.getColumnIndex("ssid")))
							.replace("\"", ""));
			return true;
		}
		return false;
	}
}
