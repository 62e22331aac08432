/*
 * Turns supplicant, network and Wi-Fi adapter broadcasts into updates of WiFiApp's shared static
 * state, then refreshes the MainFragment UI. onReceive handles either a supplicant change or a
 * network change, then checks separately for an adapter change, and ends every broadcast with
 * fragment.refreshUi(). Connection steps show the fragment's connecting spinner. An authentication
 * error removes the attempted network and offers to enter it again. A network disconnect stops the
 * VPN. A network connect starts a ConnectionWaitTask that refreshes the UI once the current
 * network can be read.
 */
package com.ixvozo.wifiassist.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.ixvozo.wifiassist.AssistantService;
import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.backend.AsyncTaskExecutor;
import com.ixvozo.wifiassist.dialogs.DialogBuilder;
import com.ixvozo.wifiassist.fragments.MainFragment;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.sdk.vpn.connection.VpnController;

/**
 * Tracks supplicant, network and Wi-Fi adapter changes in WiFiApp.
 * WiFiApp.wifiState: 0 adapter off, 1 disconnected, 2 connecting, 3 connected.
 */
public class SupplicantStateReceiver extends BroadcastReceiver {

    /**
     * Only one wait task is tracked at a time. Each network CONNECTED cancels it and starts a new
     * one.
     */
    private ConnectionWaitTask pendingTask;
    /**
     * Used without a null check in onReceive, showConnectingSpinner and handleAuthenticationError,
     * so it must be set while this receiver is registered.
     */
    MainFragment fragment;

    public SupplicantStateReceiver(MainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs on every supplicant change. The error extra defaults to -1, so only a broadcast
     * carrying ERROR_AUTHENTICATING acts.
     */
    private void handleAuthenticationError(Context context, Intent intent) {
        int supplicantError = intent
            .getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);

        if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
            Log.i("SupplicantState", "ERROR_AUTHENTICATING!! "
                + WiFiApp.wifiState);

            // connectionStatus carries a status text for the UI here.
            WiFiApp.connectionStatus = "Authentication failed.";
            WiFiApp.authFailed = true;

            // Removes the attempted configuration, WiFiApp.networkId, saves the change and
            // disconnects, all before the dialog offers a new password.
            WiFiApp.getWifiManager().removeNetwork(WiFiApp.networkId);
            WiFiApp.getWifiManager().saveConfiguration();
            WiFiApp.getWifiManager().disconnect();

            WiFiApp.refreshWifiState();

            String ssid = WiFiApp.lastSsid;
            // lastSsid must be non-null. An empty value skips both the dialog and the toast. The
            // dialog is prefilled with the SSID and WiFiApp.lastSecurity.
            if (!ssid.isEmpty()) {
                DialogBuilder.showAddNetworkDialog(fragment.getActivity(), null, ssid,
                    WiFiApp.lastSecurity);
                Toast.makeText(context, "Password authentication failed.",
                    Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Shows the spinner only when wifiState is 1 or 2, and then sets it to 2. From 3 (connected)
     * or 0 (adapter off) nothing happens, so a re-authentication while connected shows no spinner.
     */
    public void showConnectingSpinner() {
        if (WiFiApp.wifiState == 1
            || WiFiApp.wifiState == 2) {
            Log.i("SupplicantState", " ----- showing spinner "
                + fragment.connecting + "," + WiFiApp.wifiState);
            WiFiApp.connectionStatus = "Connecting to hotspot...";
            WiFiApp.wifiState = 2;
            fragment.startWifiConnect();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            SupplicantState state = intent
                .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

            // Checked before the switch, so the state cases below still run after an
            // authentication failure.
            handleAuthenticationError(context, intent);

            switch (state) {
                case COMPLETED: {
                    WiFiApp.supplicantState = SupplicantState.COMPLETED;
                    Log.i("SupplicantState", "COMPLETED");
                    // If not yet marked connected, the state is refreshed only when a current
                    // network can be read. A scan starts in either case.
                    if (WiFiApp.wifiState == 3) {
                        WiFiApp.refreshWifiState();
                    } else {
                        WifiNetworkKey network = AssistantService
                            .getCurrentNetwork(context);
                        if (network != null) {
                            WiFiApp.refreshWifiState();
                        }
                    }

                    WiFiApp.getWifiManager().startScan();
                    break;
                }
                case DISCONNECTED: {
                    // Only the supplicant state changes here. wifiState is set to 1 by the network
                    // DISCONNECTED broadcast.
                    WiFiApp.supplicantState = SupplicantState.DISCONNECTED;
                    Log.i("SupplicantState", "Disconnected");
                    break;
                }
                case GROUP_HANDSHAKE:
                    Log.i("SupplicantState", "GROUP_HANDSHAKE");
                    // Setting 2 first makes the spinner check pass from any earlier state. For
                    // example, 3 becomes 2 and the spinner shows.
                    WiFiApp.wifiState = 2;
                    showConnectingSpinner();
                    break;
                case DORMANT:
                    Log.i("SupplicantState", "DORMANT");
                    WiFiApp.supplicantState = SupplicantState.DORMANT;
                    WiFiApp.wifiState = 1;
                    break;
                case INACTIVE:
                    WiFiApp.authFailed = false;
                    WiFiApp.supplicantState = SupplicantState.INACTIVE;
                    WiFiApp.wifiState = 1;
                    Log.i("SupplicantState", "INACTIVE");
                    break;
                case INTERFACE_DISABLED:
                    WiFiApp.supplicantState = SupplicantState.INTERFACE_DISABLED;
                    Log.i("SupplicantState", "INTERFACE_DISABLED");
                    break;
                case INVALID:
                    WiFiApp.supplicantState = SupplicantState.INVALID;
                    Log.i("SupplicantState", "INVALID");
                    break;
                case SCANNING:
                    Log.i("SupplicantState", "SCANNING: " + WiFiApp.wifiState);
                    WiFiApp.supplicantState = SupplicantState.SCANNING;
                    break;
                case UNINITIALIZED:
                    WiFiApp.supplicantState = SupplicantState.UNINITIALIZED;
                    Log.i("SupplicantState", "UNINITIALIZED");
                    break;
                case AUTHENTICATING:
                    Log.i("SupplicantState", "Authenticating...: "
                        + WiFiApp.wifiState);
                    WiFiApp.supplicantState = SupplicantState.AUTHENTICATING;
                    // wifiState is not changed first, so the spinner shows only from 1 or 2.
                    showConnectingSpinner();
                    break;
                case ASSOCIATED:

                    // Marks the state as connecting only when an attempted network ID is recorded.
                    // With -1, whether the spinner shows depends on the current wifiState.
                    if (WiFiApp.networkId != -1) {
                        WiFiApp.wifiState = 2;
                    }

                    WiFiApp.supplicantState = SupplicantState.ASSOCIATED;
                    WifiNetworkKey nw = AssistantService
                        .getCurrentNetwork(context);
                    // currentSsid keeps its old value when no current network can be read.
                    if (nw != null)
                        WiFiApp.currentSsid = nw.getSsid();

                    showConnectingSpinner();
                    Log.i("SupplicantState", "ASSOCIATED to : "
                        + WiFiApp.currentSsid + " , attempted:"
                        + WiFiApp.networkId);

                    break;
                case ASSOCIATING:
                    Log.i("SupplicantState", "ASSOCIATING: " + WiFiApp.wifiState);
                    WiFiApp.supplicantState = SupplicantState.ASSOCIATING;
                    WiFiApp.authFailed = false;
                    showConnectingSpinner();
                    break;
                case FOUR_WAY_HANDSHAKE:
                    Log.i("SupplicantState", "FOUR_WAY_HANDSHAKE");
                    // As with GROUP_HANDSHAKE, setting 2 first forces the spinner to show.
                    WiFiApp.wifiState = 2;
                    showConnectingSpinner();
                    break;
                default:
                    // States not matched above are only logged.
                    Log.i("SupplicantState", "Unknown");
                    break;
            }
        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent
                .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            if (info != null) {
                switch (info.getState()) {

                    case CONNECTED: {
                        Log.i("SupplicantState",
                            "NETWORK_STATE_CHANGED_ACTION ----  CONNECTED");
                        WiFiApp.wifiState = 3;

                        WiFiApp.resetSessionState();

                        // Cancelling interrupts the previous wait, so only the newest task
                        // refreshes the UI.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                        }
                        pendingTask = new ConnectionWaitTask(this);
                        AsyncTaskExecutor.execute(pendingTask);
                        break;
                    }
                    case DISCONNECTED:
                        Log.i("SupplicantState",
                            "NETWORK_STATE_CHANGED_ACTION ----  DISCONNECTED");
                        WiFiApp.wifiState = 1;
                        // Losing the Wi-Fi network stops the VPN.
                        VpnController.stop();
                        break;
                    case CONNECTING:
                        Log.i("SupplicantState",
                            "NETWORK_STATE_CHANGED_ACTION ----  CONNECTING");
                        WiFiApp.wifiState = 2;
                        break;
                    default:
                        break;
                }
            } else {
                // With no NetworkInfo extra, the state is recomputed by refreshWifiState instead
                // of being set directly.
                WiFiApp.refreshWifiState();
                Log.i("SupplicantState",
                    "NETWORK_STATE_CHANGED_ACTION ----  ADAPTER_OFF");
            }
        }

        // A separate if rather than an else-if. It matches only WIFI_STATE_CHANGED_ACTION, which
        // the branches above never handle.
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_UNKNOWN);

            switch (state) {
                case WifiManager.WIFI_STATE_ENABLING:
                    Log.i("SupplicantState", "WIFI_STATE_ENABLING");
                    WiFiApp.refreshWifiState();
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    WiFiApp.refreshWifiState();
                    WiFiApp.resetSessionState();
                    Log.i("SupplicantState", "WIFI_STATE_ENABLED");
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    Log.i("SupplicantState", "WIFI_STATE_DISABLING");
                    WiFiApp.refreshWifiState();
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    // wifiState is forced to 0 and the session reset before refreshWifiState
                    // recomputes it.
                    WiFiApp.wifiState = 0;
                    WiFiApp.resetSessionState();

                    WiFiApp.refreshWifiState();
                    Log.i("SupplicantState", "WIFI_STATE_DISABLED");
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    WiFiApp.refreshWifiState();
                    Log.i("SupplicantState", "WIFI_STATE_UNKNOWN");
                    break;
            }
        }
        // Runs for every received intent, including ones that no branch handled.
        fragment.refreshUi();
    }

}
