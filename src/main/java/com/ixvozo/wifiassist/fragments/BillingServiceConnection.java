/*
 * Billing-service connection for UpgradeFragment. On connect it stores the service interface on
 * the fragment, resets the price text and starts a price load. It then hands the purchase token of
 * every owned subscription to its own RegisterPurchasesTask. On disconnect it clears the
 * fragment's service reference and cancels the registration tasks it started, which it tracks in
 * skuList.
 */
package com.ixvozo.wifiassist.fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.billing.PurchaseHelper;
import com.ixvozo.wifiassist.billing.PurchaseRecord;
import com.ixvozo.wifiassist.backend.RegisterPurchasesTask;

import java.util.ArrayList;
import java.util.List;

class BillingServiceConnection implements ServiceConnection {
    
    final UpgradeFragment owner;
    /**
     * Holds the RegisterPurchasesTask instances started in onServiceConnected so
     * onServiceDisconnected can cancel them; it grows by one per owned subscription on each
     * connect.
     */
    List skuList;
    PriceLoadTask skuLoadTask;

    BillingServiceConnection(UpgradeFragment fragment) {
        owner = fragment;
        skuList = new ArrayList();
        skuLoadTask = null;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        try {
            owner.billingService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);
            // Sets a dash as the price before the load starts; a non-null price makes
            // showSubscribed format its title instead of hiding it.
            owner.price = "-";
            owner.priceLabel.setText(String.format(owner.getResources()
                    .getString(R.string.upgrade_price_template), owner.price));
            owner.subscribedTitle.setText(String.format(owner.getResources()
                    .getString(R.string.you_are_subscribed_title), owner.price));
            /* Load price */
            if (skuLoadTask != null) {
                // Cancels a price load left from an earlier connection so that only one runs.
                skuLoadTask.cancel(true);
            }
            skuLoadTask = new PriceLoadTask((BillingServiceConnection) this);
            skuLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            /* Validate subscriptions */
            List subscriptionData = PurchaseHelper.getOwnedSubscriptions(
                    owner.billingService,
                    owner.getActivity());
            // A null or empty result starts no registration tasks. Every exception in this method
            // is caught and printed, so a failure keeps whatever state was set before it.
            if (subscriptionData != null && subscriptionData.size() > 0) {
                for (PurchaseRecord record : (List<PurchaseRecord>) subscriptionData) {
                    String subscriptionGroupId = owner.getActivity().getResources()
                            .getString(R.string.premium_subscription_sku);
                    RegisterPurchasesTask task = new RegisterPurchasesTask(
                            owner.getActivity(),
                            subscriptionGroupId,
                            owner);
                    skuList.add(task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            record.purchaseToken);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.billingService = null;
        for (RegisterPurchasesTask task : (List<RegisterPurchasesTask>) skuList) {
            task.cancel(true);
        }
        skuList.clear();
    }
}
