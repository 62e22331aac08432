/*
 * Handles a one-item options list whose only entry, position 0, opens NetworkPropertiesActivity
 * with the network's SSID and BSSID as extras. The dialog is dismissed whichever position is
 * clicked.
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

final class NetworkSettingsItemClickListener implements AdapterView.OnItemClickListener {
    final Context context;
    final String ssid;
    final String bssid;
    final AlertDialog dialog;
    final WifiManager wifiManager;

    /**
     * ssid and bssid are stored as given and later copied into the intent extras without a null
     * check.
     */
    NetworkSettingsItemClickListener(Context context, String ssid, String bssid, AlertDialog dialog) {
        this.context = context;
        this.ssid = ssid;
        this.bssid = bssid;
        this.dialog = dialog;
        wifiManager = WiFiApp.getWifiManager();
    }

    @Override
    @SuppressWarnings(value = "unchecked")
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Any position other than 0 skips the switch and only dismisses the dialog.
        switch (position) {
            case 0: // "View Network Settings"
                // start network settings screen
                Intent intent = new Intent(context, NetworkPropertiesActivity.class);
                intent.putExtra("SSID", ssid);
                intent.putExtra("BSSID", bssid);
                // startActivity is called on whatever context was passed in; no result is
                // requested.
                context.startActivity(intent);
                break;
        }
        // close popup
        dialog.dismiss();
    }
}
