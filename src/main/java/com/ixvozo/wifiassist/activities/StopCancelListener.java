package com.ixvozo.wifiassist.activities;

import android.content.DialogInterface;

/**
 * "No" to power_adapter_status_question: the Wi-Fi adapter stays as it is.
 */
class StopCancelListener implements DialogInterface.OnClickListener {
	final AssistantActivity activity;

	StopCancelListener(AssistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
