/*
 * Broadcast receiver whose onReceive ignores every intent, so registering it only consumes
 * deliveries, with no effect.
 */
package com.ixvozo.wifiassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NoOpReceiver extends BroadcastReceiver {
	final AssistantService service;

	NoOpReceiver(AssistantService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		//do nothing!
	}
}
