/*
 * Builds a WifiConfiguration from the add-network form when its dialog button is clicked and
 * registers it with the system. The form is first logged through DialogBuilder, then the SSID is
 * checked and security is applied by DialogBuilder.configureSecurity. Next, Wi-Fi is switched on
 * if needed and addNetwork is retried until it returns an id. After a successful save, WiFiApp's
 * session fields record the new network, the system is asked to connect, and the adapter, if
 * present, reloads and refreshes.
 */
package com.ixvozo.wifiassist.dialogs;

import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.adapters.NetworkListAdapter;

final class NewNetworkSaveListener implements DialogInterface.OnClickListener {
    final Spinner securitySpinner;
    final CheckBox advancedCheckBox;
    final CheckBox showPasswordCheckBox;
    final Spinner proxySpinner;
    final Spinner ipSpinner;
    final EditText ssidField;
    final EditText passwordField;
    final EditText hostnameField;
    final EditText hostPortField;
    final EditText bypassField;
    final EditText ipField;
    final EditText gatewayField;
    final EditText prefixLengthField;
    final EditText dns1Field;
    final EditText dns2Field;
    /**
     * When true, the configuration is marked hiddenSSID so that the system probes for the network
     * by name.
     */
    final boolean hiddenNetwork;
    final WifiManager wifiManager;
    /**
     * May be null; every use below is guarded by a null check.
     */
    final NetworkListAdapter adapter;

    NewNetworkSaveListener(
            Spinner securitySpinner, CheckBox advancedCheckBox, CheckBox showPasswordCheckBox, Spinner proxySpinner,
            Spinner ipSpinner, EditText ssidField, EditText passwordField, EditText hostnameField,
            EditText hostPortField, EditText bypassField, EditText ipField,
            EditText gatewayField, EditText prefixLengthField, EditText dns1Field, EditText dns2Field,
            boolean hiddenNetwork, WifiManager wifiManager, NetworkListAdapter adapter) {
        this.securitySpinner = securitySpinner;
        this.advancedCheckBox = advancedCheckBox;
        this.showPasswordCheckBox = showPasswordCheckBox;
        this.proxySpinner = proxySpinner;
        this.ipSpinner = ipSpinner;
        this.ssidField = ssidField;
        this.passwordField = passwordField;
        this.hostnameField = hostnameField;
        this.hostPortField = hostPortField;
        this.bypassField = bypassField;
        this.ipField = ipField;
        this.gatewayField = gatewayField;
        this.prefixLengthField = prefixLengthField;
        this.dns1Field = dns1Field;
        this.dns2Field = dns2Field;
        this.hiddenNetwork = hiddenNetwork;
        this.wifiManager = wifiManager;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The spinner position is used to configure security and is also stored as
        // WiFiApp.lastSecurity.
        int security = securitySpinner.getSelectedItemPosition();

        // Form values are logged before validation, so they are logged even when the SSID is empty
        // and the method returns early.
        DialogBuilder.logAddNetworkFields(advancedCheckBox, showPasswordCheckBox, securitySpinner, proxySpinner, ipSpinner,
                ssidField, passwordField, hostnameField, hostPortField, bypassField, ipField,
                gatewayField, prefixLengthField, dns1Field, dns2Field);

        // Priority 99 matches the value HotspotItemClickListener assigns when it connects to a
        // network.
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.hiddenSSID = false;
        configuration.priority = 99;
        configuration.SSID = ssidField.getText().toString();
        if (hiddenNetwork)
            configuration.hiddenSSID = true;
        // An empty SSID returns before security is applied or any WifiManager call is made, and
        // dialogOpen is not cleared on this path.
        if (configuration.SSID.isEmpty())
            return;

        // Security is applied to the raw, still unquoted SSID configuration, using the spinner
        // position read above.
        DialogBuilder.configureSecurity(passwordField, security, configuration);

        // try to enable wifi
        if (!wifiManager.isWifiEnabled()) {
            Log.d("DialogBuilder", "WiFi Enabled true");
            // setWifiEnabled reports whether the request was accepted; on false the code waits 100
            // ms once and goes on to the add attempts anyway.
            boolean wifiEnabled = wifiManager.setWifiEnabled(true);
            Log.d("DialogBuilder", String.format("Add NEW WiFi enabled %d", wifiEnabled ? 1 : 0));
            if (!wifiEnabled) {
                try {
                    Thread.sleep(100, 0);
                } catch (InterruptedException e) {
                }
            }
        }
        // retry adding the network up to 10 times
        int counter = 10;
        // Example: counter starts at 10 and the test counter-- > 0 passes for 10, 9, down to 1,
        // which gives exactly ten attempts; each failure sleeps 100 ms, about one second at most.
        int addedNetwork = -1;
        while (counter-- > 0) {
            // add new network
            // quote the SSID on Lollipop and newer, which read an unquoted one as hex
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                configuration.SSID = "\"" + configuration.SSID.replace("\"", "") + "\"";
            // Quote marks are stripped before the pair is added, so each retry leaves one pair:
            // Cafe becomes "Cafe" on the first pass and stays "Cafe" after that.
            addedNetwork = wifiManager.addNetwork(configuration);// add network
            Log.d("DialogBuilder", String.format("Add NEW WiFi addedNetwork %d", addedNetwork));
            if (addedNetwork != -1) {
                // save configuration
                boolean success = wifiManager.saveConfiguration();
                if (!success) {
                    Log.e("DialogBuilder", "failed to save new wifi configuration");
                } else {
                    WiFiApp.wifiState = 2;// set connecting state
                    // The quotes are removed again, so "Cafe" in the configuration is stored as
                    // Cafe.
                    WiFiApp.lastSsid = configuration.SSID.replace("\"", "");// record current session ssid
                    WiFiApp.networkId = addedNetwork;
                    WiFiApp.lastSecurity = security;
                    if (addedNetwork != -1) {
                        // With true as the second argument, the system is asked to connect to this
                        // network; the dialog is dismissed only when that request succeeds.
                        boolean enabled = wifiManager.enableNetwork(addedNetwork, true);
                        if (enabled) {
                            wifiManager.reconnect();
                            dialog.dismiss();
                        }
                        if (adapter != null) {
                            // The reload runs whether or not enabling succeeded.
                            adapter.startLoading();
                        }
                    }
                    // dialogOpen is cleared only after a successful save; a failed add or save
                    // leaves it set.
                    DialogBuilder.dialogOpen.set(false);
                    if (adapter != null)
                        adapter.refreshFragment();
                }
                // Any id other than -1 ends the loop, whether or not the save succeeded.
                break;
            } else {
                try {
                    Thread.sleep(100, 0);
                } catch (InterruptedException e) {
                }
            }
        }

    }
}
