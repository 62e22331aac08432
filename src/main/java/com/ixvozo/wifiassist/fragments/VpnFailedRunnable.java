package com.ixvozo.wifiassist.fragments;

import android.widget.Toast;

/**
 * run in UI thread to notify of vpn connect failure
 */
class VpnFailedRunnable implements Runnable {

    private final MainFragment fragment;

    VpnFailedRunnable(final MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Posted from onState for NOTCONNECTED or CONNECTIONFAILED; the UI is reset before the
        // toast.
        fragment.resetVpnState();
        Toast.makeText(fragment.context, "VPN connection failed",
                Toast.LENGTH_SHORT).show();
    }

}
