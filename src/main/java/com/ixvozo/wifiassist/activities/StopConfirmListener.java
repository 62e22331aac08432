package com.ixvozo.wifiassist.activities;

import android.content.DialogInterface;

import com.ixvozo.wifiassist.BootUpReceiver;

/**
 * "Yes" to power_adapter_status_question: the assistant still starts when the phone is switched on.
 */
class StopConfirmListener implements DialogInterface.OnClickListener {
	final AssistantActivity activity;

	StopConfirmListener(AssistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BootUpReceiver.setAutostart(activity.getApplicationContext(), true);
	}
}
