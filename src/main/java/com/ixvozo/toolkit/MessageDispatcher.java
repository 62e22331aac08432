package com.ixvozo.toolkit;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands a command to the toolkit feature registered for its feature id.
 */
public class MessageDispatcher {

	/**
	 * The registered features by feature id; a later feature with the same id replaces the earlier.
	 */
	public static final Map<Integer, FeatureListener> features = new ConcurrentHashMap<Integer, FeatureListener>();

	public static void register(FeatureListener feature) {
		features.put(feature.getFeatureId(), feature);
	}

	/**
	 * Puts the action under "__SAC2" in args (a new Bundle when null) and calls the feature's
	 * onCommand. A command for an id nothing is registered under is dropped.
	 */
	public static void dispatch(Context context, int featureId, int action, Bundle args) {
		FeatureListener feature = features.get(featureId);
		if (feature == null)
			return;
		if (args == null)
			args = new Bundle();
		args.putInt("__SAC2", action);
		feature.onCommand(args);
	}

	public static void sendMessage(Context context, int featureId, int action, Bundle args) {
		dispatch(context, featureId, action, args);
	}
}
