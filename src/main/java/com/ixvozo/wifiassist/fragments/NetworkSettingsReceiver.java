package com.ixvozo.wifiassist.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

/**
 * Dismisses the loader of the network settings fragment once the fragment
 * reports a connection to the saved network.
 */
class NetworkSettingsReceiver extends BroadcastReceiver {

    final NetworkSettingsFragment fragment;

    NetworkSettingsReceiver(NetworkSettingsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * The intent is not read; every delivery re-checks the fragment's connection to the saved
     * network.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception is logged to the wifi store rather than leaving onReceive.
        try {
            if (fragment.isConnectedToSavedNetwork()) {
                // The loader may not exist yet.
                if (fragment.loader != null)
                    fragment.loader.dismiss();
            }
        } catch (Exception e) {
            fragment.wifiStore.addLog(0, "mNetChangeReceiver exception: " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()), null, null, null);
    	}
    }
}
