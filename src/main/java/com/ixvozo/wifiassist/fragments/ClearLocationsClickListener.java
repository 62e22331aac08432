/*
 * When the dialog button is pressed, deletes the stored cell towers linked to the fragment's
 * network and then reloads the tower list in its child fragment.
 */
package com.ixvozo.wifiassist.fragments;

import android.content.DialogInterface;

import com.ixvozo.wifiassist.CellIDListFragment;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;

/**
 * Listener that is attached to a button for clearing network links.
 */
class ClearLocationsClickListener implements DialogInterface.OnClickListener {

    final NetworkLocationsFragment fragment;

    ClearLocationsClickListener(NetworkLocationsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        fragment.cellStore.deleteCells(WifiNetworkKey.fromKey(fragment.ssid),
            fragment.bssid);

        // Deletion runs twice with the same BSSID. The first pass uses the key parsed from the
        // full ssid string, and the second uses a key built from WifiNetworkKey.extractSsid of
        // that string, so entries under either key are cleared.
        fragment.cellStore.deleteCells(WifiNetworkKey.fromKey(WifiNetworkKey
            .extractSsid(fragment.ssid)), fragment.bssid);

        ((CellIDListFragment)fragment.getChildFragmentManager()
            .findFragmentById(R.id.cell_towers_list_fragment)).reloadList();
    }
}
