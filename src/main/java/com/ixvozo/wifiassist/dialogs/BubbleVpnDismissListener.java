/*
 * On dismissal, logs a timed VPN dismissal event and then clears DialogBuilder's bubbleShown and
 * vpnBubbleShown flags.
 */
package com.ixvozo.wifiassist.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.ixvozo.wifiassist.util.AnalyticsTracker;

final class BubbleVpnDismissListener implements DialogInterface.OnDismissListener {
    final Context context;

    BubbleVpnDismissListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Here the event is logged before the flags are cleared; the other bubble dismiss
        // listeners log after clearing.
        AnalyticsTracker.trackTimedEvent(context, "Bubble", "VPN", "Dismissed", null);
        DialogBuilder.bubbleShown = false;
        DialogBuilder.vpnBubbleShown = false;
    }
}
