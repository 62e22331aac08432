/*
 * Runs the same steps as the continue-without-VPN button when its dialog is dismissed: it logs the
 * SecureHotspot ContinueNoVPN event, clears DialogBuilder.dialogOpen and refreshes the activity's
 * network list.
 */
package com.ixvozo.wifiassist.dialogs;

import android.content.DialogInterface;

import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

final class ContinueNoVpnDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Serves both as the analytics context and as the target of the list refresh.
     */
    final AssistantActivity activity;

    ContinueNoVpnDismissListener(AssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AnalyticsTracker.trackTimedEvent(activity, "SecureHotspot", "ContinueNoVPN", "0", null);
        dialog.dismiss();
        DialogBuilder.dialogOpen.set(false);
        activity.refreshNetworkList();

    }
}
