// Stand-in for Mixpanel: one instance per token, keeping what it is given (distinct id, people
// properties, push sender id, notification listeners) and counting flushes.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.HashMap;
import java.util.Vector;

public class MixpanelAPI {
	private static final HashMap<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();

	public final String token;
	public String distinctId;
	public int flushes;
	private final People people = new People();

	public static class People {
		public String distinctId;
		public String pushSenderId;
		public final HashMap<String, String> properties = new HashMap<String, String>();
		public final Vector<InAppNotificationCallbacks> listeners = new Vector<InAppNotificationCallbacks>();

		public void identify(String id) {
			distinctId = id;
		}

		public void initPushHandling(String senderId) {
			pushSenderId = senderId;
		}

		public void set(String name, String value) {
			properties.put(name, value);
		}

		/** Keeps the callbacks to be told of a notification. */
		public void checkForNotification(InAppNotificationCallbacks listener) {
			listeners.add(listener);
		}
	}

	private MixpanelAPI(String token) {
		this.token = token;
	}

	public static synchronized MixpanelAPI getInstance(Context context, String token) {
		MixpanelAPI api = instances.get(token);
		if (api == null) {
			api = new MixpanelAPI(token);
			instances.put(token, api);
		}
		return api;
	}

	public void identify(String id) {
		distinctId = id;
	}

	public People getPeople() {
		return people;
	}

	public synchronized void flush() {
		flushes++;
	}
}
