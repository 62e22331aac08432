/*
 * Waits in the background for the current Wi-Fi network key and loads that network's stored
 * settings, then on the main thread hands both to AssistantService to start the VPN and settle the
 * pause state. loadNetwork stores the settings in networkSettings, which onNetworkResult reads
 * after onPostExecute passes it the key.
 */
package com.ixvozo.wifiassist;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.ixvozo.wifiassist.storage.WifiNetworkKey;

class ConnectionTask extends AsyncTask{
    final AssistantService service;
    private Context context;
    Pair networkSettings;

    ConnectionTask(AssistantService service,Context context){
        this.service = service;
        this.context = context;
    }


    protected WifiNetworkKey loadNetwork(Object ... p)
    {
        WifiNetworkKey key = null;
        // Repeats until a network key is returned or the task is cancelled.
        do {
            // Cancellation is the only way out without a key; a cancelled task's result goes to
            // onCancelled, not onPostExecute.
            if (isCancelled()) return null;
            key = AssistantService.getCurrentNetwork(service.getApplicationContext());
        } while(key==null);

        // Read in the background and kept for onNetworkResult.
        networkSettings = service.database.getWifi20Settings(key);
        return key;
    }

    protected void onNetworkResult(WifiNetworkKey key)
    {
        if (service.vpnManager.refreshVpnState() == false) {
            NotificationHelper.showNotification(context, 1, key.getSsid());
        }

        service.handleVpnStart(context, key, networkSettings);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // On Lollipop and later, a set auto-pause flag is consumed once instead of resetting
            // the pause state.
            if(AssistantService.autoPauseEnabled){
                AssistantService.autoPauseEnabled = false;
            }else{
                AssistantService.resetPauseState();
            }
        } else {
            AssistantService.resetPauseState();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadNetwork(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onNetworkResult((WifiNetworkKey)result);
    }
}
