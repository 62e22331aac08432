/*
 * Receives GCM events as commands and forwards them to feature listeners registered by id. onStart
 * and onLicenseAvailable both attempt GCM registration. A command with action 24001 sends the
 * registration id to every registered listener. A command with action 24002 unwraps its "extra"
 * bundle and hands it to the one listener whose id is parsed from that bundle's "feature_id"
 * string. Listeners must be added through addListener before commands arrive, and unknown actions
 * are only traced.
 */
package com.ixvozo.toolkit.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.ixvozo.toolkit.FeatureListener;
import com.ixvozo.toolkit.license.License;
import com.ixvozo.toolkit.logging.ErrorReporter;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

/**
 * 
 * This class routes GCM messages towards different Features.  
 * 
 *
 */
public class GcmFeatureRouter implements FeatureListener {

	private Context context;
	/**
	 * Keyed by feature id; the first listener added for an id is kept, so later ones with the same
	 * id are ignored.
	 */
	private SparseArray<FeatureListener> listeners = new SparseArray<FeatureListener>();	
	
	static final String SENDER_ID_PROD = "YOUR_GCM_SENDER_ID";	
	
	public GcmFeatureRouter(Context ctx) {
		this.context = ctx.getApplicationContext();	
	}

	@Override
	public int getFeatureId() {		
		return 24000;
	}

	@Override
	public void onListReceived(List list) {
	}

	@Override
	public void onLicenseAvailable(License license) {
		ensureRegistered();
	}
	
	@Override
	public void onCommand(Bundle args) {
		// Stays -1 when args is null or reading fails, which falls through to the default branch
		// instead of dereferencing args.
		int action = -1;
		
		if (args != null) {
			try {
				action = args.getInt("__SAC2",-1);	
			} catch (Exception e) {
				ErrorReporter.logException(e);			
			}
		}
					
		switch (action) {
		case 24001:
			String registrationid = args.getString("registration_id");
			notifyRegistrationId(registrationid);
			break;
		case 24002:
			routeToFeature(args);
			break;
		default:
			ErrorReporter.logTrace();
			break;
		}
	}

	@Override
	public void onData(Bundle args) {
	}

	@Override
	public void onLicenseUpdated(License lic) {
	}

	@Override
	public void onDestroy() {
	}
	
	@Override
	public void onStart(boolean start) {
		ensureRegistered();
	}

	public void addListener(int featureid, FeatureListener listener) {
		
		if (listener == null)
			return;
		// Ids of zero or below are rejected.
		if ((featureid > 0)
				&& (this.listeners != null)
				&& (this.listeners.get(featureid) == null))
			this.listeners.append(featureid, listener);
	}
	
	protected void routeToFeature(Bundle bundle) {		
		
		Bundle extra = bundle.getBundle("extra");
		try {
			// For example, feature_id "25000" routes to the listener stored under 25000. A missing
			// extra, a non-numeric id or an id with no listener throws, and the exception is only
			// logged.
			int featureid = Integer.parseInt(extra.getString("feature_id"));
			// Stamps the routing action into the forwarded bundle so the target's onCommand sees
			// 24002 under the same key.
			extra.putInt("__SAC2", 24002);
			this.listeners.get(featureid).onCommand(extra);
		} catch (Exception e) {
			ErrorReporter.logException(e);
		}		
		
	}
	
	protected void notifyRegistrationId(String id) {

		for (int i = 0; i < this.listeners.size(); i++) {
			// Each listener gets its own bundle rather than sharing one instance.
			Bundle bundle = new Bundle();
			bundle.putString("registration_id", id);
			bundle.putInt("__SAC2", 24001);
			this.listeners.valueAt(i).onCommand(bundle);
		}
	}

	/**
	 * Registers with GCM when the device is not registered yet; any failure is ignored.
	 */
	private void ensureRegistered() {
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			// register is called only when the device is not registered yet.
			if (!GCMRegistrar.isRegistered(context)) {
				GCMRegistrar.register(context, SENDER_ID_PROD);
			}
		} catch (Exception e) {
			// We don't want to crash on checking for the registration. 
		}		
		
	}	
}
