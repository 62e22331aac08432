/*
 * Runnable posted by DelayedUiThread that shows notification 10 using its owner's context.
 */
package com.ixvozo.wifiassist;

class UiCallbackRunnable implements Runnable
{
    final DelayedUiThread  owner;

    UiCallbackRunnable(DelayedUiThread owner)
    {
        this.owner = owner;
    }

    @Override
    public void run() {
        NotificationHelper.showNotification(owner.context, 10, null);
    }
}
