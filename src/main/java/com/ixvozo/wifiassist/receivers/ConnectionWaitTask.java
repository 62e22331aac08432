/*
 * Background wait that SupplicantStateReceiver starts on each network connection. It polls
 * AssistantService.getCurrentNetwork until a key comes back, then asks the receiver's fragment to
 * refresh its UI. The receiver cancels the previous task before starting a new one, and AsyncTask
 * skips onPostExecute for a cancelled task.
 */
package com.ixvozo.wifiassist.receivers;

import android.os.AsyncTask;

import com.ixvozo.wifiassist.AssistantService;
import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;

class ConnectionWaitTask extends AsyncTask<Object, Void, WifiNetworkKey> {
    final SupplicantStateReceiver receiver;

    ConnectionWaitTask(SupplicantStateReceiver receiver) {
        super();
        this.receiver = receiver;
    }

    // Polls until the current network becomes available.
    protected WifiNetworkKey waitForConnection(Object... params) {
        WifiNetworkKey network = AssistantService
            .getCurrentNetwork(WiFiApp.getAppContext());

        // Retries until a network is found or the task is cancelled.
        while (network == null && !isCancelled()) {
            network = AssistantService.getCurrentNetwork(WiFiApp
                .getAppContext());
        }

        return network;
    }

    protected void notifyConnected(WifiNetworkKey network) {
        // Refreshes whatever network is returned. A null fragment skips the refresh.
        if (receiver.fragment != null)
            receiver.fragment.refreshUi();
    }

    @Override
    protected WifiNetworkKey doInBackground(Object... params) {
        return waitForConnection(params);
    }

    @Override
    protected void onPostExecute(WifiNetworkKey network) {
        notifyConnected(network);
    }
};
