package com.ixvozo.wifiassist;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.ixvozo.wifiassist.storage.WifiNetworkKey;

/**
 * Looks up the current network and its settings in the background, then starts VPN handling on the
 * UI thread.
 */
class ConnectionTask extends AsyncTask{
    final AssistantService service;
    private Context context;
    Pair networkInfo;

    ConnectionTask(AssistantService service,Context context){
        this.service = service;
        this.context = context;
    }


    protected WifiNetworkKey loadCellInfo(Object ... p)
    {
        WifiNetworkKey cellId = null;
        // Repeats until a network key is returned or the task is cancelled.
        do {
            if (isCancelled()) return null;
            cellId = AssistantService.getCurrentNetwork(service.getApplicationContext());
        } while(cellId==null);

        // Read in the background and kept for onCellResult.
        networkInfo = service.database.getWifi20Settings(cellId);
        return cellId;
    }

    protected void onCellResult(WifiNetworkKey cellId)
    {
        // Notifies only while the VPN manager is inactive.
        if (service.vpnManager.refreshVpnState() == false) {
            NotificationHelper.showNotification(context, 1, cellId.getSsid());
        }

        service.handleVpnStart(context, cellId, networkInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // On Lollipop and later, a set autoPauseEnabled is consumed once instead of resetting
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
        return loadCellInfo(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onCellResult((WifiNetworkKey)result);
    }
}
