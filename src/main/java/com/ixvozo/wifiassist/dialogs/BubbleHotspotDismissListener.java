/*
 * When dismissed, clears the general and hotspot bubble flags, asks DialogBuilder to show the VPN
 * bubble for the same position, and logs a dismissal event.
 */
package com.ixvozo.wifiassist.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.ixvozo.wifiassist.util.AnalyticsTracker;

final class BubbleHotspotDismissListener implements DialogInterface.OnDismissListener {
    final Context context;
    /**
     * List position passed unchanged to DialogBuilder.showVpnBubble.
     */
    final int position;

    BubbleHotspotDismissListener(Context context, int position) {
        this.context = context;
        this.position = position;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DialogBuilder.bubbleShown = false;
        DialogBuilder.hotspotBubbleShown = false;
        // Both flags are reset before showVpnBubble runs, so that call already sees them false.
        DialogBuilder.showVpnBubble(context, position);
        AnalyticsTracker.trackTimedEvent(context, "Bubble", "HotspotAutomation", "Dismissed", null);

    }
}
