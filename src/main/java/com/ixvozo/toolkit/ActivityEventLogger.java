package com.ixvozo.toolkit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.ixvozo.toolkit.config.ToolkitConfig;
import com.ixvozo.toolkit.extensions.ServiceExtension;
import com.ixvozo.toolkit.gcm.GcmFeatureRouter;
import com.ixvozo.toolkit.license.License;
import com.ixvozo.toolkit.license.LicenseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The toolkit's service. initialize starts the toolkit's features; logEvent delivers a command to
 * this service, which hands it to the feature registered for its id (MessageDispatcher).
 */
public class ActivityEventLogger extends Service {

	static final String EXTRA_FEATURE_ID = "feature_id";
	static final String EXTRA_ACTION = "__SAC2";
	static final String EXTRA_ARGS = "extra";

	/**
	 * The extensions added while the service was configured.
	 */
	public final List<ServiceExtension> extensions = new ArrayList<ServiceExtension>();

	/**
	 * Registers the toolkit's features (GCM routing, feature 24000), starts them, and starts the
	 * app's subclass of this service declared in its manifest, which the toolkit then configures.
	 */
	public static void initialize(Context context) throws Exception {
		FeatureListener gcm = new GcmFeatureRouter(context);
		MessageDispatcher.register(gcm);
		gcm.onStart(true);
		for (ServiceInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services)
			if (!info.name.equals(ActivityEventLogger.class.getName()) && ActivityEventLogger.class.isAssignableFrom(Class.forName(info.name)))
				context.startService(new Intent().setClassName(context, info.name));
	}

	/**
	 * Starts this service with the command; a null args is delivered as an empty Bundle.
	 */
	public static void logEvent(Context context, int featureId, int action, Bundle args) {
		Intent intent = new Intent(context, ActivityEventLogger.class);
		intent.putExtra(EXTRA_FEATURE_ID, featureId);
		intent.putExtra(EXTRA_ACTION, action);
		intent.putExtra(EXTRA_ARGS, args);
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		onConfigure(LicenseManager.getLicense(), ToolkitConfig.appConfig);
	}

	/**
	 * Configures the service: the features hear of the licence only when it is valid.
	 */
	protected void onConfigure(License license, Properties appConfig) {
		if (license != null && license.isBasicValid()) {
			for (FeatureListener feature : MessageDispatcher.features.values())
				feature.onLicenseAvailable(license);
		}
	}

	protected void addExtension(ServiceExtension extension) {
		extensions.add(extension);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A plain start, as the screens make, carries no command.
		if (intent != null && intent.hasExtra(EXTRA_FEATURE_ID)) {
			MessageDispatcher.dispatch(this, intent.getIntExtra(EXTRA_FEATURE_ID, -1),
					intent.getIntExtra(EXTRA_ACTION, -1), intent.getBundleExtra(EXTRA_ARGS));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
