package com.ixvozo.toolkit.uid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The install's unique id: a random UUID made on first use and kept in the prefs "toolkit_uid".
 */
public class UidProvider {

	private final SharedPreferences prefs;

	public UidProvider(Context context) {
		prefs = context.getSharedPreferences("toolkit_uid", Context.MODE_PRIVATE);
	}

	public String getUid() {
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString("uid", uid).commit();
		}
		return uid;
	}
}
