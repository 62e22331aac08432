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
		public final Vector<av> listeners = new Vector<av>();

		/** identify */
		public void a(String id) {
			distinctId = id;
		}

		/** initPushHandling */
		public void b(String senderId) {
			pushSenderId = senderId;
		}

		/** set */
		public void a(String name, String value) {
			properties.put(name, value);
		}

		/** adds a notification listener */
		public void a(av listener) {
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

	/** identify */
	public void a(String id) {
		distinctId = id;
	}

	/** getPeople */
	public People b() {
		return people;
	}

	/** flush */
	public synchronized void a() {
		flushes++;
	}
}
