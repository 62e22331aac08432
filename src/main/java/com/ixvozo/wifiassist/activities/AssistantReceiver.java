/*
 * Broadcast receiver that forwards a single action to AssistantActivity. When an intent's action
 * equals CellTowerConstants.registeredKey, it calls the activity's onRegistered; it ignores every
 * other action.
 */
package com.ixvozo.wifiassist.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvozo.wifiassist.CellTowerConstants;

class AssistantReceiver extends BroadcastReceiver {
	final AssistantActivity activity;

	AssistantReceiver(AssistantActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(CellTowerConstants.registeredKey)) {
			activity.onRegistered();	
		}
	}
}
