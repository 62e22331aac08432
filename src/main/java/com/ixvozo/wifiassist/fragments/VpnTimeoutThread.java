package com.ixvozo.wifiassist.fragments;

import android.app.Activity;

import com.ixvozo.wifiassist.WiFiApp;

/**
 * cancel vpn connect state if it takes too long
 */
class VpnTimeoutThread extends Thread {

    final MainFragment fragment;

    VpnTimeoutThread(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                // Waits the full 60 seconds unless interrupted.
                wait(fragment.vpnStartTimeoutMs);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Example: first start at 0 s, restart at 30 s; this check at 60 s sees only 30 s elapsed
        // and does nothing.
        if (fragment.connecting
                && System.currentTimeMillis() - fragment.vpnStartTime > fragment.vpnStartTimeoutMs) {
            // we are still waiting for the same connection from before
            // and time has elapsed
            WiFiApp.refreshWifiState();
            Activity activity = fragment.getActivity();
            if (activity != null)
                fragment.getActivity().runOnUiThread(
                        new VpnTimeoutRunnable(this));
        }
    }
}
