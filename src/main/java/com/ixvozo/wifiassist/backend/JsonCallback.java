/*
 * Receives code 0 and the consumption object, which may be null.
 */
package com.ixvozo.wifiassist.backend;

import org.json.JSONObject;

public interface JsonCallback {
	public void onJsonFetched(int code, JSONObject result);
}
