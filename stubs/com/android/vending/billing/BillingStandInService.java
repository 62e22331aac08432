// Stand-in for the Play store's billing service (bound by the action
// com.android.vending.billing.InAppBillingService.BIND). It answers unpaid: prices for the SKUs
// asked, no purchases, and a buy flow (BuyStandInActivity) that the store answers as cancelled.
// Only grantPurchase, called by a test, records a purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandInService extends Service {
	/** The store's price for every SKU. */
	static final String PRICE = "US$1.99";
	/** Purchase records (JSON) given by grantPurchase. */
	static final Vector<JSONObject> purchases = new Vector<JSONObject>();

	/** Test hook: the store records that packageName has bought sku. */
	public static void grantPurchase(String packageName, String sku) {
		try {
			JSONObject purchase = new JSONObject();
			purchase.put("orderId", UUID.randomUUID().toString());
			purchase.put("packageName", packageName);
			purchase.put("productId", sku);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("purchaseToken", UUID.randomUUID().toString());
			purchases.add(purchase);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The purchase of sku by packageName, or null. */
	static JSONObject find(String packageName, String sku) {
		for (JSONObject purchase : purchases.toArray(new JSONObject[0])) {
			if (packageName.equals(purchase.optString("packageName")) && sku.equals(purchase.optString("productId")))
				return purchase;
		}
		return null;
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				try {
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", PRICE).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", 0);
			result.putStringArrayList("DETAILS_LIST", details);
			return result;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Intent buy = new Intent(BillingStandInService.this, BuyStandInActivity.class);
			buy.putExtra("packageName", packageName);
			buy.putExtra("sku", sku);
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", 0);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingStandInService.this, 0, buy,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return result;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for (JSONObject purchase : purchases.toArray(new JSONObject[0])) {
				if (packageName.equals(purchase.optString("packageName"))) {
					items.add(purchase.optString("productId"));
					data.add(purchase.toString());
					signatures.add("");
				}
			}
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", 0);
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			result.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
			return result;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
