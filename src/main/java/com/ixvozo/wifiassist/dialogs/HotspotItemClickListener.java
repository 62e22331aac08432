/*
 * Handles a choice from a hotspot's options list. Position 0 connects to the network, position 1
 * forgets it in the system configuration and the app's database, and position 2 opens
 * NetworkPropertiesActivity with the SSID and BSSID. The adapter held as controller is refreshed
 * after connecting and told to reload after forgetting. The dialog is dismissed after every click,
 * whatever the position.
 */
package com.ixvozo.wifiassist.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.AdapterView;

import com.ixvozo.wifiassist.AssistantService;
import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.activities.NetworkPropertiesActivity;
import com.ixvozo.wifiassist.adapters.NetworkListAdapter;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkInfo;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

final class HotspotItemClickListener implements AdapterView.OnItemClickListener {
    final Context context;
    final WifiNetworkInfo network;
    /**
     * Adapter told to refresh after a connect and to reload after a forget.
     */
    final NetworkListAdapter controller;
    final String ssid;
    final String bssid;
    final AlertDialog dialog;
    /**
     * Taken from WiFiApp at construction rather than from the context.
     */
    final WifiManager wifiManager;

    HotspotItemClickListener(
            Context context, WifiNetworkInfo network, NetworkListAdapter controller, String ssid, String bssid, AlertDialog dialog) {
        this.context = context;
        this.network = network;
        this.controller = controller;
        this.ssid = ssid;
        this.bssid = bssid;
        this.dialog = dialog;
        wifiManager = WiFiApp.getWifiManager();
    }

    @Override
    @SuppressWarnings(value = "unchecked")
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0: // "Connect"
                AnalyticsTracker.trackTimedEvent(context, "Home", "Hotspot", "Connect", null);
                // Both DialogBuilder calls run before disconnect, while the previous connection is
                // still in place.
                DialogBuilder.rememberNetworkSelection(network);
                DialogBuilder.prioritizeCurrentNetwork(context);
                wifiManager.disconnect();
                // With no configuration, the priority and enable steps are skipped, but the state
                // reset, reconnect and refresh below still run.
                if (network.configuration != null) {
                    // 99 is the same priority NewNetworkSaveListener gives newly added networks.
                    network.configuration.priority = 99;// increase priority
                    wifiManager.updateNetwork(network.configuration);// set new priority
                    wifiManager.saveConfiguration();// save new priority
                    // With true as the second argument, enableNetwork disables the other
                    // configured networks so that the system attempts this one.
                    wifiManager.enableNetwork(network.configuration.networkId, true);// connect
                }
                // Pause state is reset only when the service is running.
                if (AssistantService.isServiceRunning()) AssistantService.resetPauseState();
                // wifiState 2 is also the value NewNetworkSaveListener sets when it starts
                // connecting to a new network.
                WiFiApp.wifiState = 2;// reset connection and vpn state
                WiFiApp.vpnState = 0;
                wifiManager.reconnect();
                controller.refreshFragment();
                break;

            case 1: // "Forget"
                AnalyticsTracker.trackTimedEvent(context, "Home", "Hotspot", "Forget", null);
                // The null checks let a network with no system configuration still have its
                // database records deleted under its key.
                if (network.configuration != null)
                    wifiManager.removeNetwork(network.configuration.networkId);
                wifiManager.saveConfiguration();
                WifiDatabase db = DbUtils.openLogStore(context);
                // The stored key string is parsed back into a WifiNetworkKey, and all three
                // deletes use it.
                WifiNetworkKey key = WifiNetworkKey.fromKey(network.key);
                db.deleteWifiSettings(key);
                db.deleteWifi20Settings(key);
                db.deleteCells(key, null);
                if (network.configuration != null)
                    wifiManager.removeNetwork(network.configuration.networkId);
                wifiManager.saveConfiguration();
                // The list reload is requested while the store is still open; the store is closed
                // right after.
                controller.startLoading();
                db.close();
                break;

            case 2: // "View Network Settings"
                AnalyticsTracker.trackTimedEvent(context, "Home", "Hotspot", "wifiSettings", null);
                // start network settings screen
                Intent intent = new Intent(context, NetworkPropertiesActivity.class);
                intent.putExtra("SSID", ssid);
                intent.putExtra("BSSID", bssid);
                // Unlike ExistingNetworkItemClickListener, this needs no cast to Activity and
                // expects no result back.
                context.startActivity(intent);
                break;
        }
        // close popup
        dialog.dismiss();
    }
}
