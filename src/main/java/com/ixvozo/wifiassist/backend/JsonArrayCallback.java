/*
 * Receives the status code, 0 or -1, and the parsed array, which is null on failure.
 */
package com.ixvozo.wifiassist.backend;

import org.json.JSONArray;

public interface JsonArrayCallback {
	public void onArrayResult(int code, JSONArray result);
}
