package com.ixvozo.wifiassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for AIRPLANE_MODE. The Wi-Fi change it brings reaches NetworkStateReceiver, so
 * nothing is done here. It only keeps a reference to the service.
 */
class AirplaneModeReceiver extends BroadcastReceiver {
	final AssistantService service;

	AirplaneModeReceiver(AssistantService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
