/*
 * Service connection that gives AssistantActivity the bound service's binder by casting it to
 * ServiceBinder, storing it and setting the bound flag.
 */
package com.ixvozo.wifiassist.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixvozo.wifiassist.ServiceBinder;

class AssistantServiceConnection implements ServiceConnection {
	final AssistantActivity activity;
	
	AssistantServiceConnection(AssistantActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.serviceBridge = (ServiceBinder) service;
		activity.bound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared and serviceBridge keeps the old binder, so code that reads
		// serviceBridge must check bound to know whether it is live.
		activity.bound = false;
	}
}
