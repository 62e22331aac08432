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

/**
 * Save button of the add-network dialog. Builds a WifiConfiguration from the form and adds it,
 * retrying while addNetwork fails.
 */
final class NewNetworkSaveListener implements DialogInterface.OnClickListener {
    final Spinner securitySpinner;
    final CheckBox showPasswordCheckBox;
    final CheckBox hiddenNetworkCheckBox;
    final Spinner eapMethodSpinner;
    final Spinner eapPhaseSpinner;
    final EditText ssidField;
    final EditText passwordField;
    final EditText identityField;
    final EditText anonymousIdentityField;
    final EditText caCertField;
    final EditText clientCertField;
    final EditText privateKeyField;
    final EditText phase2Field;
    final EditText proxyHostField;
    final EditText proxyPortField;
    final boolean hiddenNetwork;
    final WifiManager wifiManager;
    final NetworkListAdapter listener;

    NewNetworkSaveListener(
            Spinner a_securitySpinner, CheckBox a_showPasswordCheckBox, CheckBox a_hiddenNetworkCheckBox, Spinner a_eapMethodSpinner,
            Spinner a_eapPhaseSpinner, EditText a_ssidField, EditText a_passwordField, EditText a_identityField,
            EditText a_anonymousIdentityField, EditText a_caCertField, EditText a_clientCertField,
            EditText a_privateKeyField, EditText a_phase2Field, EditText a_proxyHostField, EditText a_proxyPortField,
            boolean a_hiddenNetwork, WifiManager a_wifiManager, NetworkListAdapter a_listener) {
        securitySpinner = a_securitySpinner;
        showPasswordCheckBox = a_showPasswordCheckBox;
        hiddenNetworkCheckBox = a_hiddenNetworkCheckBox;
        eapMethodSpinner = a_eapMethodSpinner;
        eapPhaseSpinner = a_eapPhaseSpinner;
        ssidField = a_ssidField;
        passwordField = a_passwordField;
        identityField = a_identityField;
        anonymousIdentityField = a_anonymousIdentityField;
        caCertField = a_caCertField;
        clientCertField = a_clientCertField;
        privateKeyField = a_privateKeyField;
        phase2Field = a_phase2Field;
        proxyHostField = a_proxyHostField;
        proxyPortField = a_proxyPortField;
        hiddenNetwork = a_hiddenNetwork;
        wifiManager = a_wifiManager;
        listener = a_listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The spinner position is used to configure security and is also stored as
        // WiFiApp.sessionCount.
        int security = securitySpinner.getSelectedItemPosition();

        // Form values are logged before validation, so they are logged even when the SSID is empty
        // and the method returns early.
        DialogBuilder.logAddNetworkFields(showPasswordCheckBox, hiddenNetworkCheckBox, securitySpinner, eapMethodSpinner, eapPhaseSpinner,
                ssidField, passwordField, identityField, anonymousIdentityField, caCertField, clientCertField,
                privateKeyField, phase2Field, proxyHostField, proxyPortField);

        WifiConfiguration configuration = new WifiConfiguration();
        configuration.hiddenSSID = false;
        // 99 is the same priority the Connect action gives an existing network.
        configuration.priority = 99;
        configuration.SSID = ssidField.getText().toString();
        if (hiddenNetwork)
            configuration.hiddenSSID = true;
        // With an empty SSID nothing is added and no app state changes.
        if (configuration.SSID.isEmpty())
            return;

        DialogBuilder.configureSecurity(passwordField, security, configuration);

        // try to enable wifi
        if (!wifiManager.isWifiEnabled()) {
            Log.d("DialogBuilder", "WiFi Enabled true");
            // A failed enable costs one 100 ms pause. The add loop runs whether or not Wi-Fi came
            // on.
            boolean wifrStartresult = wifiManager.setWifiEnabled(true);
            Log.d("DialogBuilder", String.format("Add NEW WiFi enabled %d", wifrStartresult ? 1 : 0));
            if (!wifrStartresult) {
                try {
                    Thread.sleep(100, 0);
                } catch (InterruptedException e) {
                }
            }
        }
        // retry adding the network up to 10 times
        int counter = 10;
        // addNetwork returns -1 on failure. With 10 tries and a 100 ms pause after each failure,
        // the loop gives up after about 1 s.
        int addedNetwork = -1;
        while (counter-- > 0) {
            // add new network
            // quote the SSID on Lollipop and newer, which read an unquoted one as hex
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                configuration.SSID = "\"" + configuration.SSID.replace("\"", "") + "\"";
            addedNetwork = wifiManager.addNetwork(configuration);// add network
            Log.d("DialogBuilder", String.format("Add NEW WiFi addedNetwork %d", addedNetwork));
            // On a valid id the loop ends even if saving fails. A failed save is only logged, and
            // session state and the dialog flag stay unchanged.
            if (addedNetwork != -1) {
                // save configuration
                boolean success = wifiManager.saveConfiguration();
                if (!success) {
                    Log.e("DialogBuilder", "failed to save new wifi configuration");
                } else {
                    WiFiApp.wifiState = 2;// set connecting state
                    WiFiApp.lastSsid = configuration.SSID.replace("\"", "");// record current session ssid
                    WiFiApp.networkId = addedNetwork;
                    // Receives the security spinner position.
                    WiFiApp.sessionCount = security;
                    if (addedNetwork != -1) {
                        boolean enabled = wifiManager.enableNetwork(addedNetwork, true);
                        // The dialog is dismissed here only when enabling succeeds. The list
                        // reload starts either way.
                        if (enabled) {
                            wifiManager.reconnect();
                            dialog.dismiss();
                        }
                        if (listener != null) {
                            listener.startLoading();
                        }
                    }
                    // Cleared after every successful save, even when enableNetwork returned false.
                    DialogBuilder.dialogOpen.set(false);
                    if (listener != null)
                        listener.refreshFragment();
                }
                break;
            } else {
                // An interrupted sleep is ignored, so the retry count still bounds the loop.
                try {
                    Thread.sleep(100, 0);
                } catch (InterruptedException e) {
                }
            }
        }

    }
}
