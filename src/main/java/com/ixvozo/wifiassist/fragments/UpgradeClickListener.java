/*
 * Handles the upgrade button for UpgradeFragment, choosing between reloading data, starting a
 * purchase, or submitting an owned subscription in the background. Branches are checked in order,
 * so a visible secure-me view takes precedence over auto-start.
 */
package com.ixvozo.wifiassist.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.ixvozo.wifiassist.backend.SubmitDataTask;
import com.ixvozo.wifiassist.billing.PurchaseHelper;
import com.ixvozo.wifiassist.billing.PurchaseRecord;
import com.ixvozo.wifiassist.util.AnalyticsTracker;
import com.ixvozo.wifiassist.launch.VpnLauncher;

import java.util.List;

class UpgradeClickListener implements View.OnClickListener {
	final UpgradeFragment fragment;

	UpgradeClickListener(UpgradeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// A visible secure-me view reloads the data. Auto-start opens the purchase flow. Otherwise,
		// with billing connected, the first owned subscription is submitted.
		if (fragment.secureMeVisible) {

			fragment.loadData();
		} else if (VpnLauncher.isAutoStart()) {
			AnalyticsTracker.trackTimedEvent(fragment.getActivity(), "Upgrade",
					"Payment", "Display", null);
			PurchaseHelper.startPurchaseFlow(fragment.billingService,
					fragment.getActivity(), fragment.usageDatabase);
		} else if (fragment.billingService != null) {
			AnalyticsTracker.trackTimedEvent(fragment.getActivity(), "Upgrade",
					"Cancel", "0", null);
			List<PurchaseRecord> t = PurchaseHelper.getOwnedSubscriptions(
					fragment.billingService, fragment.getActivity());
			// With no owned subscriptions, the click does nothing beyond the analytics event.
			if (t.size() > 0) {
				fragment.refreshSection.setVisibility(View.VISIBLE);
				fragment.contentView.setVisibility(View.GONE);

				// Cancels any earlier task before replacing the field, so the fragment holds only
				// the newest task.
				if (fragment.backgroundTask != null) {
					fragment.backgroundTask.cancel(true);
					fragment.backgroundTask = null;
				}
				fragment.backgroundTask = new SubmitDataTask(fragment, fragment
						.getActivity().getApplicationContext(), t.get(0).productId);

				// Runs on the thread-pool executor rather than the default serial one. The first
				// owned subscription's purchase token is the only argument.
				fragment.backgroundTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[] { t.get(0).purchaseToken });
			}
		}
	}

}
