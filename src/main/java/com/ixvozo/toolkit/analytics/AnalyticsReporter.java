/*
 * Keeps analytics hits in memory instead of sending them anywhere. Each of the three track methods
 * builds an Event from its arguments and appends it to the shared events list, and nothing in this
 * class reads or clears that list.
 */
package com.ixvozo.toolkit.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stands before an analytics service that can't be had: every hit is kept in events, oldest first.
 */
public class AnalyticsReporter {

	/**
	 * One hit with final fields; any part a track method was not given is null. The two maps are
	 * stored by reference, so later changes by the caller show through.
	 */
	public static class Event {
		public final String category;
		public final String action;
		public final String label;
		public final Long value;
		public final Map<Integer, String> dimensions;
		public final Map<Integer, Float> metrics;

		Event(String category, String action, String label, Long value, Map<Integer, String> dimensions,
				Map<Integer, Float> metrics) {
			this.category = category;
			this.action = action;
			this.label = label;
			this.value = value;
			this.dimensions = dimensions;
			this.metrics = metrics;
		}
	}

	/**
	 * Wrapped with synchronizedList so hits can be added from several threads at once; iterating
	 * it still needs a lock on the list itself.
	 */
	public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

	/**
	 * An action alone: category, label, value and dimensions stay null.
	 */
	public static void trackAction(Context context, String action) {
		events.add(new Event(null, action, null, null, null, null));
	}

	/**
	 * Dimensions and metrics stay null.
	 */
	public static void trackEvent(Context context, String category, String action, String label, Long value) {
		events.add(new Event(category, action, label, value, null, null));
	}

	public static void trackEventWithDimensions(Context context, String category, String action, String label,
			Long value, Map<Integer, String> dimensions, Map<Integer, Float> metrics) {
		events.add(new Event(category, action, label, value, dimensions, metrics));
	}
}
