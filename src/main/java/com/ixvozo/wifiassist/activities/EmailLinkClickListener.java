/*
 * Passes a click on to AboutActivity.onSupportTicketReceived, which decides what the click does.
 */
package com.ixvozo.wifiassist.activities;

import android.view.View;

class EmailLinkClickListener implements View.OnClickListener {
	final AboutActivity activity;

	EmailLinkClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onSupportTicketReceived();
	}
}
