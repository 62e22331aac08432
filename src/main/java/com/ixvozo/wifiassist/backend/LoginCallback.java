/*
 * Receives the LoginTask result code: 0 on success, -1 on failure.
 */
package com.ixvozo.wifiassist.backend;

public interface LoginCallback {
	public void onLoginResult(int code);
}
