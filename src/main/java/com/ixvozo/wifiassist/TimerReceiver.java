/*
 * Handles each timer broadcast: starts AssistantService when it is not started, counts the tick,
 * and once the service is started refreshes the Wi-Fi state and schedules the next wakeup.
 */
package com.ixvozo.wifiassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.Arrays;

class TimerReceiver extends BroadcastReceiver {
	final AssistantService service;

	TimerReceiver(AssistantService service) {
		this.service = service;
	}
	@Override
	public void onReceive(Context context, Intent intent) {

		if (!service.started) {
			context.startService(new Intent(context, AssistantService.class));
		}

		// Counts even while the service is not yet started.
		service.tickCount++;

		if (!service.started) {
			return;
		}
		try {
			// Every 20th tick holds a partial wake lock during the refresh; the finally block
			// releases it on success or failure.
			if (service.tickCount == 20) {
				service.wakeLock = service.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AssistantService");
				service.wakeLock.acquire();
				service.tickCount = 0;
			}
			service.updateWifiState(true);
		} catch(Exception e) {
			e.printStackTrace();
			service.database.addLog(0, "mTimerReceiver exception: " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()), null, null, null);
		} finally {
			if (service.wakeLock != null) {
				service.wakeLock.release();
				service.wakeLock = null;
			}
		}
		service.scheduleWakeup(false);
	}
}
