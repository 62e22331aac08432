package com.ixvozo.wifiassist.vpn;

import android.content.Intent;

import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.backend.LoginTask;
import com.sdk.vpn.connection.ConnectionState;
import com.sdk.vpn.connection.VpnActivityCallback;

import de.blinkt.openvpn.OpenVPN;
import de.blinkt.openvpn.OpenVPN.ByteCountListener;
import de.blinkt.openvpn.OpenVPN.ConnectionStatus;
import de.blinkt.openvpn.OpenVPN.StateListener;
import de.blinkt.openvpn.OpenVpnManagementThread;

/**
 * Registered with OpenVPN as both listener types. registerListeners and unregisterListeners must
 * be called in pairs.
 */
public class VpnController implements VpnActivityCallback, ByteCountListener, StateListener {
	public boolean vpnPrepared = false;
	public LoginTask connectTask = null;
	public boolean userStopped = false;
	
	public void registerListeners() {
		OpenVPN.addStateListener(this);
		OpenVPN.addByteCountListener(this);
	}
	
	@Override
	public void updateByteCount(long in, long out, long diffIn, long diffOut) {
	}

	@Override
	public void onState(ConnectionState state) {
	}

	@Override
	public void updateState(String status, String msg, int localizedResId, ConnectionStatus level) {
	}

	public void unregisterListeners() {
		OpenVPN.removeStateListener(this);
		OpenVPN.removeByteCountListener(this);
	}
	
	public boolean refreshVpnState() {
		vpnPrepared = false;
		// vpnPrepared is reset first, so it is true only while OpenVPN.isStarting() is false and
		// OpenVpnManagementThread.isRunning() is true.
		if(!OpenVPN.isStarting() && OpenVpnManagementThread.isRunning()) {
			vpnPrepared = true;
		}
		
		return vpnPrepared;
	}
	
	public void connect() {
		userStopped = false;
		synchronized (this) {
			// first stop any previous connect() attempts
			if (connectTask != null) {
				connectTask.cancel(true);
				connectTask = null;
			}
			
			// nothing to start when the VPN is already prepared
			if(vpnPrepared) {
				return;
			}
			
			// any previous attempt was cancelled above, so start a fresh one
			connectTask = new LoginTask(WiFiApp.getAppContext(), this);
			connectTask.execute();
		}
	}

	public void disconnect() {
		userStopped = true;
		
		synchronized (this) {
			// ok let's first stop any potential connection attempts:
			if (connectTask != null) {
				connectTask.cancel(true);
				connectTask = null;
			}
			
			// and more forcefully:
			com.sdk.vpn.connection.VpnController.shutdown();
			
			// Cleared so the next connect() starts a new LoginTask.
			vpnPrepared = false;
		}
	}
	
	@Override
	public void startActivityForResult(Intent connectionIntent, int requestCode) {
		// The given intent and requestCode are not forwarded. AssistantActivity is opened with the
		// VPNActivate extra instead.
		Intent i = new Intent(WiFiApp.getAppContext(), AssistantActivity.class);
		i.putExtra("VPNActivate", true);
        // NEW_TASK is required when starting from the application context. CLEAR_TOP brings an
        // existing AssistantActivity forward and closes activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        WiFiApp.getAppContext().startActivity(i);
	}
}
