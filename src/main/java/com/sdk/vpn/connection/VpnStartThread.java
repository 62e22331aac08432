/*
 * Runs VpnStartHelper.connect on its own thread, so its network and file work stays off the
 * caller's thread.
 */
package com.sdk.vpn.connection;

import android.content.Context;

import com.sdk.vpn.api.VpnCredentials;

final class VpnStartThread extends Thread {
    final VpnCredentials settings;
    final Context context;
    final VpnActivityCallback callback;

        VpnStartThread(VpnCredentials settings, Context context, VpnActivityCallback callback) {
            this.settings = settings;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Short delay before connecting
            try {
                // An interrupt only cuts the 100 ms wait short, and connect still runs.
                sleep(100);
            } catch (InterruptedException e) {

            }
            VpnStartHelper.connect(settings, context, callback);
        }
    }
