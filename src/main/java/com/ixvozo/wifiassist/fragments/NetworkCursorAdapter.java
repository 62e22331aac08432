/*
 * SimpleCursorAdapter that adds only a reference to its UpgradeFragment. The from and to arrays
 * passed in decide how columns map to views.
 */
package com.ixvozo.wifiassist.fragments;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

class NetworkCursorAdapter extends SimpleCursorAdapter {
	final UpgradeFragment fragment;

	NetworkCursorAdapter(UpgradeFragment fragment, Context context,
			int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.fragment = fragment;
	}

}
