/*
 * Posted to the UI thread by VpnTimeoutThread when a VPN connect outlasts its timeout. It stops
 * the VPN through the fragment and shows a short timeout toast.
 */
package com.ixvozo.wifiassist.fragments;

import android.widget.Toast;

/**
 * run in UI thread to cancel vpn
 */
class VpnTimeoutRunnable implements Runnable {
    private final VpnTimeoutThread thread;

    VpnTimeoutRunnable(final VpnTimeoutThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.fragment.stopVpn();
        Toast.makeText(thread.fragment.context, "VPN connection timed out.",
                Toast.LENGTH_SHORT).show();
    }
}
