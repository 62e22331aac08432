/*
 * Turns screen broadcasts into the static AssistantService.screenOff flag, which is set on the
 * class and not through the stored service.
 */
package com.ixvozo.wifiassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps AssistantService.screenOff in step with SCREEN_OFF and SCREEN_ON.
 */
class ScreenStateReceiver extends BroadcastReceiver {
	final AssistantService service;

	ScreenStateReceiver(AssistantService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action falls through both checks and leaves screenOff as it was.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			AssistantService.screenOff = true;
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			AssistantService.screenOff = false;
		}
	}
}
