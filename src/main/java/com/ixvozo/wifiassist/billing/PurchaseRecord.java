package com.ixvozo.wifiassist.billing;

/**
 * One owned subscription as the billing service reports it (PurchaseHelper fills it).
 */
public class PurchaseRecord {
	public String orderId;
	public String packageName;
	public String productId;
	public String purchaseTime;
	public String purchaseState;
	public String purchaseToken;
	public String signature;
}
