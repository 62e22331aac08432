package com.ixvozo.wifiassist.activities;

import android.content.DialogInterface;

import com.ixvozo.wifiassist.WiFiApp;

/**
 * "Yes" to power_adapter_status_question, asked once the assistant is stopped: the Wi-Fi adapter
 * is turned off too.
 */
class StopConfirmListener implements DialogInterface.OnClickListener {
	final AssistantActivity activity;

	StopConfirmListener(AssistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		WiFiApp.disableWifi();
	}
}
