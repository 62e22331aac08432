// Stand-in for Play services' advertising id: a random id made once and kept in the app's
// preferences ("ad_id": "id", "limit_ad_tracking" false unless set).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

	/** Blocks, so it may not be called on the main thread (IllegalStateException). */
	public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("called on the main thread");
		SharedPreferences prefs = context.getSharedPreferences("ad_id", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		return new Info(id, prefs.getBoolean("limit_ad_tracking", false));
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
