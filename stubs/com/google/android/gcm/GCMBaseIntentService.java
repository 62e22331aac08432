// Stand-in for the GCM client library's intent service: a REGISTRATION intent keeps the
// registration id and calls onRegistered; a RECEIVE intent (a push) calls onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	protected final String senderId;

	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
		this.senderId = senderId;
	}

	/** A push arrived. */
	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (GCMRegistrar.REGISTRATION.equals(intent.getAction())) {
			String id = intent.getStringExtra("registration_id");
			GCMRegistrar.store(this, id);
			onRegistered(this, id);
		} else if (GCMRegistrar.RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}
}
