/*
 * Handles a choice from a list dialog for a saved network. Position 0 forgets the network in both
 * the system Wi-Fi configuration and the app's database, position 1 pauses the assistant service
 * and disconnects, and position 2 opens NetworkPropertiesActivity with the SSID and BSSID. Every
 * click ends by dismissing the dialog, including clicks on positions with no case. The WifiManager
 * is taken from the context's system services at construction.
 */
package com.ixvozo.wifiassist.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.AdapterView;

import com.ixvozo.wifiassist.AssistantService;
import com.ixvozo.wifiassist.activities.NetworkPropertiesActivity;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkInfo;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

final class ExistingNetworkItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Obtained through context.getSystemService when the listener is built, not at click time.
     */
    final WifiManager wifiManager;
    final Context context;
    final WifiNetworkInfo network;
    final String ssid;
    final String bssid;
    final AlertDialog dialog;

    ExistingNetworkItemClickListener(Context context, WifiNetworkInfo network, String ssid, String bssid, AlertDialog dialog) {
        this.context = context;
        this.network = network;
        this.ssid = ssid;
        this.bssid = bssid;
        this.dialog = dialog;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    @SuppressWarnings(value = "unchecked")
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0: // "Forget"

                // Precondition: network.configuration must be non-null here, because this path
                // reads its networkId without a check.
                wifiManager.removeNetwork(network.configuration.networkId);
                wifiManager.saveConfiguration();
                WifiDatabase db = DbUtils.openLogStore(context);
                // The stored key string is parsed back into a WifiNetworkKey, and all three
                // database deletes use it.
                WifiNetworkKey key = WifiNetworkKey.fromKey(network.key);
                db.deleteWifiSettings(key);
                db.deleteWifi20Settings(key);
                db.deleteCells(key, null);
                wifiManager.removeNetwork(network.configuration.networkId);
                wifiManager.saveConfiguration();
                AnalyticsTracker.trackTimedEvent(context, "Home", "Hotspot", "Forget", null);
                // The store is closed only after every delete and the analytics call.
                db.close();
                break;

            case 1: // "Disconnect"
                // The service is paused and autoPauseEnabled is set before the network is disabled
                // and the disconnect is issued.
                AssistantService.pause(context);
                AssistantService.autoPauseEnabled = true;
                wifiManager.disableNetwork(network.configuration.networkId);// disable hotspot
                wifiManager.disconnect();
                AnalyticsTracker.trackTimedEvent(context, "Home", "Hotspot", "Disconnect", null);
                break;

            case 2: // "Wifi Settings"
                // start network settings screen
                Intent intent = new Intent(context, NetworkPropertiesActivity.class);
                intent.putExtra("SSID", ssid);
                intent.putExtra("BSSID", bssid);
                ((Activity) context).startActivityForResult(intent, 1);
                AnalyticsTracker.trackTimedEvent(context, "Home", "Hotspot", "wifiSettings", null);
                break;
        }
        // close popup
        dialog.dismiss();
    }
}
