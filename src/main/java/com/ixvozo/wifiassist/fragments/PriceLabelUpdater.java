/*
 * Runs on the UI thread after PriceLoadTask and writes the subscription price into the owner
 * fragment's price label and subscribed title. It reaches the fragment through the task's outer
 * connection.
 */
package com.ixvozo.wifiassist.fragments;

import com.ixvozo.wifiassist.R;

class PriceLabelUpdater implements Runnable {
    final PriceLoadTask task;

    PriceLabelUpdater(PriceLoadTask task) {
        this.task = task;
    }

    public void run() {
        // Falls back to the upgrade_price resource when the billing lookup left price null, so
        // both templates get a real string.
        if (task.outer.owner.price == null) {
            task.outer.owner.price = task.outer.owner.getResources().getString(R.string.upgrade_price);
        }

        task.outer.owner.priceLabel.setText(String.format(task.outer.owner.getResources().getString(R.string.upgrade_price_template), task.outer.owner.price));
        task.outer.owner.subscribedTitle.setText(String.format(task.outer.owner.getResources().getString(R.string.you_are_subscribed_title), task.outer.owner.price));
    }
}
