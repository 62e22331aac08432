/*
 * Fetches the subscription price through PurchaseHelper off the UI thread and stores it on the
 * owner fragment. It then hands off to PriceLabelUpdater on the UI thread.
 */
package com.ixvozo.wifiassist.fragments;

import android.os.AsyncTask;

import com.ixvozo.wifiassist.billing.PurchaseHelper;

class PriceLoadTask extends AsyncTask<Void, Void, String> {
    final BillingServiceConnection outer;

    PriceLoadTask(BillingServiceConnection outer) {
        this.outer = outer;
    }

    protected String doInBackground(Void... params) {
        try {

            outer.owner.price = PurchaseHelper.getSubscriptionPrice(outer.owner.billingService, outer.owner.getActivity(), outer.owner.usageDatabase);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return outer.owner.price;
    }

    protected void onPostExecute(String result) {
        try {
            outer.owner.getActivity().runOnUiThread(new PriceLabelUpdater(this));

        } catch (Exception e) {
        }
    }
}
