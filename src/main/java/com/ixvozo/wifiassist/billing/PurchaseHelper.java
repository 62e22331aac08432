package com.ixvozo.wifiassist.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.backend.RegisterPurchasesTask;
import com.ixvozo.wifiassist.backend.PurchaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a static class that manages in-app purchasing service.
 */
public class PurchaseHelper {

	/**
	 * collects the subscriptions owned by this application's package,
	 * following the continuation tokens until all pages are read.
	 */
	public static List getOwnedSubscriptions(IInAppBillingService _billing, Activity activity) {

		List purchases = new ArrayList();
		String skuList = null;
		do {
			try {
				Bundle ownedItems = _billing.getPurchases(3, activity.getPackageName(),
						"subs", skuList);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> ownedSkus = ownedItems
							.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems
							.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

					ArrayList<String> signatureList = ownedItems
							.getStringArrayList("INAPP_DATA_SIGNATURE");

					skuList = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String jsonData = purchaseDataList.get(i);
						String sku = ownedSkus.get(i);
						PurchaseRecord record = new PurchaseRecord();
						try {
							JSONObject o = new JSONObject(jsonData);
							record.orderId = o.getString("orderId");
							record.packageName = o.getString("packageName");
							record.productId = o.getString("productId");
							record.purchaseTime = o.getString("purchaseTime");
							record.purchaseState = o.getString("purchaseState");
							record.purchaseToken = o
									.getString("purchaseToken");
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}
						record.signature = sku;

						if (record.packageName == null)
							continue;

						if (activity.getPackageName().compareTo(
								record.packageName) == 0) {
							purchases.add(record);
						}
					}
				} else {
					skuList = null;
				}
			} catch (RemoteException e) {
				break;
			}
		} while (skuList != null);

		return purchases;
	}

	/**
	 * initiate the purchase flow (within Google Play)
	 * 
	 * @param _billing
	 *            the billing interface
	 * @param activity
	 *            the activity that streams the purchase intent
	 * @param wifiData
	 *            the storage in which the request should be logged.
	 * @return true if the operation succeeded, false otherwise.
	 */
	public static boolean startPurchaseFlow(IInAppBillingService _billing, Activity activity,
			WifiDatabase wifiData) {
		boolean isSuccess = false;

		// let's purchase.
		String purchaseSku = activity.getResources().getString(
				R.string.premium_subscription_sku);
		SharedPreferences prefs = activity.getApplicationContext()
				.getSharedPreferences("backend-prefs", Activity.MODE_PRIVATE);
		String deviceId = prefs.getString("System_DeviceID", null);
		try {
			Bundle buyIntentBundle = _billing.getBuyIntent(3, activity.getPackageName(),
					purchaseSku, "subs", deviceId);
			PendingIntent pendingIntent = buyIntentBundle
					.getParcelable("BUY_INTENT");

			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

			if (responseCode == 0) { // got the purchase intent!
				activity.startIntentSenderForResult(
						pendingIntent.getIntentSender(),
						1001, new Intent(),
						Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0));
				isSuccess = true;

			}
		} catch (Exception e) {
			wifiData.addLog(
					0,
					String.format("Google Play exception : %s", e.getMessage()),
					null, null, null);
		}
		wifiData.addLog(0, String.format(
				"Request for purchase has %s",
				isSuccess ? "succeeded" : "failed"), null, null, null);
		return isSuccess;
	}

	/**
	 * retrieves the price of the premium subscription from Google Play.
	 * 
	 * @param _billing
	 *            billing interface.
	 * @param activity
	 *            the invoking activity
	 * @param wifiData
	 *            the storage in which failures are logged.
	 * @return the subscription price / null, if cannot retrieve.
	 */
	public static String getSubscriptionPrice(IInAppBillingService _billing, Activity activity,
			WifiDatabase wifiData) {
		String purchaseSku = activity.getResources().getString(
				R.string.premium_subscription_sku);
		Bundle skuDetails = new Bundle();

		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(purchaseSku);
		skuDetails.putStringArrayList("ITEM_ID_LIST", skuList);
		String result = null;
		try {
			Bundle razzleDazzleBundle = _billing.getSkuDetails(3,
					activity.getPackageName(), "subs", skuDetails);

			if (razzleDazzleBundle.getInt("RESPONSE_CODE") == 0) {
				List<String> responseList = razzleDazzleBundle
						.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : responseList) {
					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					String price = object.getString("price");
					if (sku.equals(purchaseSku))
						result = price;
				}
			}
		} catch (Exception e) {
			wifiData.addLog(
					0,
					String.format("Google Play exception : %s", e.getMessage()),
					null, null, null);
		}

		return result;
	}

	/**
	 * processes the result coming from the purchase flow (within Google Play).
	 * upon success, initiates registration to backend.
	 * 
	 * @param callback
	 *            receives the failure codes; also handed to the registration
	 *            request.
	 * @param context
	 *            context for accessing resources.
	 * @param resultCode
	 *            the result code generated within Google Play
	 * @param dataIntent
	 *            the return intent.
	 * @param wifiData
	 *            the storage in which the result is logged.
	 * @return the registration request, if started, either null.
	 */
	public static RegisterPurchasesTask handlePurchaseResult(PurchaseCallback callback, Context context, int resultCode,
			Intent dataIntent, WifiDatabase wifiData) {

		RegisterPurchasesTask regTask = null;

		try {
			int responseCode = dataIntent.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = dataIntent.getStringExtra("INAPP_PURCHASE_DATA");
			if (resultCode != Activity.RESULT_OK || responseCode != 0) {
				wifiData.addLog(0, "Purchasing failed", null, null, null);
				callback.onRegisterResult(responseCode);
			} else {

				// recover the purchase record.
				PurchaseRecord record = new PurchaseRecord();
				try {
					JSONObject jo = new JSONObject(purchaseData);
					record.orderId = jo.getString("orderId");
					record.packageName = jo.getString("packageName");
					record.productId = jo.getString("productId");
					record.purchaseTime = jo.getString("purchaseTime");
					record.purchaseState = jo.getString("purchaseState");
					record.purchaseToken = jo.getString("purchaseToken");
					// initiate a background request to register this user as a
					// paying customer
					String thisSku = context.getResources().getString(
							R.string.premium_subscription_sku);
					regTask = new RegisterPurchasesTask(context, thisSku, callback);
					regTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { record.purchaseToken });
				} catch (JSONException e) {
					wifiData.addLog(0, "Failure on processing of purchase : "
							+ e.getMessage(), null, null, null);
					callback.onRegisterResult(-2);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			wifiData.addLog(0, String.format("Purchase failed, internal error : %s",
					ex.getMessage()), null, null, null);
			callback.onRegisterResult(-1);
		}
		return regTask;
	}

}
