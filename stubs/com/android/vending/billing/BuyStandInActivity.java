// Stand-in for the Play store's buy screen: answers at once, bought (RESULT_OK, RESPONSE_CODE 0,
// INAPP_PURCHASE_DATA) only if a test gave the purchase to BillingStandInService, else cancelled
// by the user (RESULT_CANCELED, RESPONSE_CODE 1).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class BuyStandInActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONObject purchase = BillingStandInService.find(getIntent().getStringExtra("packageName"),
				getIntent().getStringExtra("sku"));
		Intent data = new Intent();
		if (purchase != null) {
			data.putExtra("RESPONSE_CODE", 0);
			data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
			setResult(RESULT_OK, data);
		} else {
			data.putExtra("RESPONSE_CODE", 1);
			setResult(RESULT_CANCELED, data);
		}
		finish();
	}
}
