/*
 * When its bubble dialog is dismissed, clears DialogBuilder's bubbleShown and wifiOffBubbleShown
 * flags and records a timed analytics event under the Bubble category.
 */
package com.ixvozo.wifiassist.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.ixvozo.wifiassist.util.AnalyticsTracker;

final class BubbleAssistantOffDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Used only as the context for the analytics call.
     */
    final Context context;

    BubbleAssistantOffDismissListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DialogBuilder.bubbleShown = false;
        DialogBuilder.wifiOffBubbleShown = false;
        AnalyticsTracker.trackTimedEvent(context, "Bubble", "AssistantOff", "Dismissed", null);
    }
}
