/*
 * On a click, looks up the network list fragment through the activity's support fragment manager
 * and hands its adapter to DialogBuilder.showAddNetworkDialog.
 */
package com.ixvozo.wifiassist.activities;

import android.view.View;

import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.adapters.NetworkListAdapter;
import com.ixvozo.wifiassist.dialogs.DialogBuilder;
import com.ixvozo.wifiassist.fragments.NetworkListFragment;

/**
 * Opens the empty add-network dialog, as the list's last row does.
 */
class AddNetworkButtonListener implements View.OnClickListener {
	final AssistantActivity activity;

	AddNetworkButtonListener(AssistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		NetworkListFragment list = (NetworkListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.network_list_fragment);
		// The casts assume that R.id.network_list_fragment holds a NetworkListFragment with a
		// NetworkListAdapter; if that fragment is absent, list is null and the call throws.
		DialogBuilder.showAddNetworkDialog(activity, (NetworkListAdapter) list.getListAdapter(), null, -1);
	}
}
