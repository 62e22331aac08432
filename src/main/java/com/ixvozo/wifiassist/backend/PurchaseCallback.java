/*
 * Receives the RegisterPurchasesTask code: 0 when every token was posted, otherwise -1.
 */
package com.ixvozo.wifiassist.backend;

public interface PurchaseCallback {

	public void onRegisterResult(int code);
}
