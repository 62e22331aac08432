/*
 * Receives callbacks from the GCM client library and passes them to MessageDispatcher tagged with
 * feature id 24000, the id GcmFeatureRouter reports. It uses action 24001 for a new registration
 * id and 24002 for an incoming message. Errors and unregistration are ignored.
 */
package com.ixvozo.toolkit.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvozo.toolkit.MessageDispatcher;
import com.ixvozo.toolkit.logging.ErrorReporter;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * 
 * This class receives the return code and message from the GCM service and communicates them to the App
 * 
 *
 */
public class TKGCMIntentService extends GCMBaseIntentService {

	public TKGCMIntentService() {
		// Uses the same sender id that the router registers with.
		super(GcmFeatureRouter.SENDER_ID_PROD);
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			Bundle bundle = new Bundle();
			// Wraps the message extras under "extra", which is where routeToFeature looks for
			// "feature_id".
			bundle.putBundle("extra", intent.getExtras());
			MessageDispatcher.dispatch(context,24000,24002, bundle);		
		} catch (Exception e) {
			ErrorReporter.logException(e);			
		} 
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Bundle bundle = new Bundle();
		bundle.putString("registration_id", registrationId);
		MessageDispatcher.dispatch(context,24000, 24001, bundle);		
	}
	
	@Override
	protected void onError(Context context, String errorId) {		
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
}
