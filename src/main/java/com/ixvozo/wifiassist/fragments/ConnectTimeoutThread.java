package com.ixvozo.wifiassist.fragments;

import android.app.Activity;

import com.ixvozo.wifiassist.WiFiApp;

/**
 * cancel wifi connect state if it takes too long
 */
class ConnectTimeoutThread extends Thread {
    final MainFragment fragment;

    ConnectTimeoutThread(final MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                // Waits the full 120 seconds unless interrupted.
                wait(fragment.connectTimeoutMs);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Both checks skip stale timeouts: the session may already have ended, or a newer
        // startWifiConnect may have reset wifiStartTime.
        if (fragment.connecting
                && System.currentTimeMillis()
                - MainFragment.wifiStartTime > fragment.connectTimeoutMs) {
            // we are still waiting for the same connection from before
            // and time has elapsed
            WiFiApp.refreshWifiState();
            Activity activity = fragment.getActivity();
            if (activity != null)
                fragment.getActivity().runOnUiThread(
                        new ConnectTimeoutRunnable(
                                this));
        }
    }
}
