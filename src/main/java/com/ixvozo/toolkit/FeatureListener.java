package com.ixvozo.toolkit;

import android.os.Bundle;

import com.ixvozo.toolkit.license.License;

import java.util.List;

/**
 * A toolkit feature. It is registered with MessageDispatcher under getFeatureId(); commands for that
 * id reach onCommand with the action under "__SAC2".
 */
public interface FeatureListener {

	int getFeatureId();

	void onListReceived(List list);

	/**
	 * Called only with a valid licence.
	 */
	void onLicenseAvailable(License license);

	void onCommand(Bundle args);

	void onData(Bundle args);

	void onLicenseUpdated(License license);

	void onDestroy();

	/**
	 * Called by the toolkit when it starts its features (ActivityEventLogger.initialize).
	 */
	void onStart(boolean start);
}
