/*
 * Receives the SubmitDataTask code: 0 when every cancel request succeeded, otherwise -1.
 */
package com.ixvozo.wifiassist.backend;

public interface SubmitCallback {
	public void onSubmitResult(int code);
}
