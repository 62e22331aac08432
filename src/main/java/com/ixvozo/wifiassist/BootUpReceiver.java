/*
 * Starts the assistant service when any broadcast reaches onReceive, but only if "autostart" in
 * "assistant.pref" is true; the static helpers write that flag and report whether it was ever
 * written.
 */
package com.ixvozo.wifiassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		startOnBoot(context);
	}

	private void startOnBoot(Context context) {
		SharedPreferences settings = context.getSharedPreferences("assistant.pref", Context.MODE_PRIVATE);
		// A missing key means the service is not started.
		boolean shouldStart = settings.getBoolean("autostart", false);
		if (shouldStart) {
			// setPackage keeps the implicit action intent within this app.
			Intent serviceIntent = new Intent("com.ixvozo.wifiassist.AssistantService").setPackage(context.getPackageName());
			context.startService(serviceIntent);
		}
	}

	public static void setAutostart(Context context, boolean isChecked) {
		SharedPreferences settings = context.getSharedPreferences("assistant.pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("autostart", isChecked);
		editor.commit();
	}

	public static boolean hasAutostartSetting(Context context) {
		SharedPreferences settings = context.getSharedPreferences("assistant.pref", Context.MODE_PRIVATE);
		// Distinguishes "never set" from an explicit false.
		return settings.contains("autostart");
	}
}
