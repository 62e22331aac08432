/*
 * Builds the raw network list in the background and starts a NetworkListTask for it, following the
 * same steps as NetworkScanThread. adapterRef supplies the context, the Wi-Fi state and the list
 * builders, and it receives the new loadTask, while adapter becomes the task's listener. Both
 * fields must be set before execute, since doInBackground dereferences them.
 */
package com.ixvozo.wifiassist.adapters;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.ixvozo.wifiassist.backend.NetworkListTask;

import java.util.ArrayList;
import java.util.List;

public class NetworkLoadTask extends AsyncTask {

     NetworkListAdapter adapter;
     NetworkListAdapter adapterRef;

    @Override
    protected Object doInBackground(Object... params) {

        WifiManager wm = (WifiManager) this.adapterRef.context
            .getSystemService(Context.WIFI_SERVICE);

        adapterRef.wifiEnabled = wm.isWifiEnabled();

        ArrayList networkList = this.adapterRef.wifiEnabled ? this.adapterRef.buildNetworkList(wm) :
            this.adapterRef.loadSavedNetworks();

        // The previous task is cancelled and its dao closed, and any failure from close is
        // ignored.
        if (adapterRef.loadTask != null) {
            adapterRef.loadTask.cancel(true);
            try {
                adapterRef.loadTask.dao.close();
            }catch (Exception e){

            }

        }

        adapterRef.loadTask = new NetworkListTask(adapterRef.context,
                adapter, wm);

        return adapterRef.loadTask.execute(new List[]{networkList});
    }
}
