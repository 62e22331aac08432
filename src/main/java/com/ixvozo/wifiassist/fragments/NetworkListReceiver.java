/*
 * Turns Wi-Fi broadcasts into reloads of the fragment's adapter through startLoading, and scrolls
 * the list to the top on a new connection. Each action is checked in turn. The Wi-Fi state branch
 * returns before the later checks are reached.
 */
package com.ixvozo.wifiassist.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Refreshes the network list of a NetworkListFragment when the Wi-Fi state,
 * the network state or the scan results change.
 */
class NetworkListReceiver extends BroadcastReceiver {

    /**
     * Its adapter is used without a null check on every matching broadcast, so the adapter must
     * exist while this receiver is registered.
     */
    final NetworkListFragment fragment;

    NetworkListReceiver(NetworkListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_UNKNOWN);

            // Every defined Wi-Fi state except UNKNOWN triggers a reload. An unlisted value falls
            // through to the checks below, which cannot match this action, so nothing happens.
            switch (state) {
                case WifiManager.WIFI_STATE_ENABLING:
                case WifiManager.WIFI_STATE_ENABLED:
                case WifiManager.WIFI_STATE_DISABLING:
                case WifiManager.WIFI_STATE_DISABLED:
                    fragment.adapter.startLoading();
                    return;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    return;
            }

        }

        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent
                .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            if (info != null) {
                // CONNECTED also scrolls to the top. States not listed, such as SUSPENDED, leave
                // the list as it is.
                switch (info.getState()) {
                    case CONNECTING:
                        fragment.adapter.startLoading();
                        break;
                    case CONNECTED: {
                        fragment.adapter.startLoading();
                        fragment.scrollToTop();
                        break;
                    }
                    case DISCONNECTING:
                    case DISCONNECTED:
                        fragment.adapter.startLoading();
                        break;
                }
            } else {
                // A missing NetworkInfo extra still reloads the list.
                fragment.adapter.startLoading();
            }
        } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            fragment.adapter.startLoading();
        }
    }
}
