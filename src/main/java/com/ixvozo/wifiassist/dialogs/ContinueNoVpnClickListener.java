/*
 * Button handler for continuing without VPN: it logs a timed SecureHotspot event, dismisses the
 * dialog, clears DialogBuilder.dialogOpen and asks the activity to refresh its network list.
 */
package com.ixvozo.wifiassist.dialogs;

import android.app.Dialog;
import android.view.View;

import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

final class ContinueNoVpnClickListener implements View.OnClickListener {
    /**
     * Serves both as the analytics context and as the target of the list refresh.
     */
    final AssistantActivity activity;
    final Dialog dialog;

    ContinueNoVpnClickListener(AssistantActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.trackTimedEvent(activity, "SecureHotspot", "ContinueNoVPN", "0", null);
        dialog.dismiss();
        DialogBuilder.dialogOpen.set(false);
        // The refresh runs last, after the dialog is gone and the flag is cleared.
        activity.refreshNetworkList();

    }
}
