/*
 * Result callback for a support-ticket request made from AboutActivity. On success it calls back
 * into the activity; on failure it shows a short toast using the application context.
 */
package com.ixvozo.wifiassist.activities;

import android.content.Context;
import android.widget.Toast;

import com.ixvozo.toolkit.callbacks.ResultCallback;

class SupportTicketCallback extends ResultCallback {
	final AboutActivity activity;
	
	SupportTicketCallback(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onSuccess(Context context) {
		activity.onSupportTicketReceived();
	}

	@Override
	protected void onFailure(Context context) {
		Toast.makeText(activity.getApplicationContext(), "failed to get support ticket", Toast.LENGTH_SHORT).show();
	}
}
