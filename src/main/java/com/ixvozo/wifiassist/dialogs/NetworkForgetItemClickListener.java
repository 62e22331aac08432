/*
 * Handles a two-item options list for a network. Position 0 forgets the network in the system
 * configuration and the app's database, then asks the adapter to reload. Position 1 opens
 * NetworkPropertiesActivity with the SSID and BSSID as extras. The dialog is dismissed after
 * either choice, and also after a click on any other position.
 */
package com.ixvozo.wifiassist.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.AdapterView;

import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.activities.NetworkPropertiesActivity;
import com.ixvozo.wifiassist.adapters.NetworkListAdapter;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkInfo;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;

final class NetworkForgetItemClickListener implements AdapterView.OnItemClickListener {
    final WifiNetworkInfo network;
    final Context context;
    final NetworkListAdapter controller;
    final String ssid;
    final String bssid;
    final AlertDialog dialog;
    /**
     * Taken from WiFiApp at construction rather than from the context.
     */
    final WifiManager wifiManager;

    NetworkForgetItemClickListener(WifiNetworkInfo network, Context context, NetworkListAdapter controller, String ssid, String bssid, AlertDialog dialog) {
        this.network = network;
        this.context = context;
        this.controller = controller;
        this.ssid = ssid;
        this.bssid = bssid;
        this.dialog = dialog;
        wifiManager = WiFiApp.getWifiManager();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0: // "Forget"
                // configuration may be null; in that case only saveConfiguration and the database
                // deletes run, so records stored under the key are still removed.
                if (network.configuration != null)
                    wifiManager.removeNetwork(network.configuration.networkId);
                wifiManager.saveConfiguration();
                WifiDatabase db = DbUtils.openLogStore(context);
                // The stored key string is parsed back into a WifiNetworkKey, and the settings,
                // 2.0 settings and cell deletes all use it.
                WifiNetworkKey key = WifiNetworkKey.fromKey(network.key);
                db.deleteWifiSettings(key);
                db.deleteWifi20Settings(key);
                db.deleteCells(key, null);
                if (network.configuration != null)
                    wifiManager.removeNetwork(network.configuration.networkId);
                wifiManager.saveConfiguration();
                // The reload is requested before the store is closed.
                controller.startLoading();
                db.close();
                break;

            case 1: // "View Network Settings"
                // start network settings screen
                Intent intent = new Intent(context, NetworkPropertiesActivity.class);
                intent.putExtra("SSID", ssid);
                intent.putExtra("BSSID", bssid);
                context.startActivity(intent);
                break;
        }
        // close popup
        dialog.dismiss();

    }
}
