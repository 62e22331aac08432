package com.ixvozo.wifiassist.activities;

import android.content.DialogInterface;

import com.ixvozo.wifiassist.BootUpReceiver;

/**
 * "No" to power_adapter_status_question: the assistant stays off when the phone is switched on.
 */
class StopCancelListener implements DialogInterface.OnClickListener {
	final AssistantActivity activity;

	StopCancelListener(AssistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BootUpReceiver.setAutostart(activity.getApplicationContext(), false);
	}
}
