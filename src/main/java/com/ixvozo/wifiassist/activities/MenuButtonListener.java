package com.ixvozo.wifiassist.activities;

import android.view.View;

/**
 * Opens or closes the sliding upgrade menu.
 */
class MenuButtonListener implements View.OnClickListener {
	final AssistantActivity activity;

	MenuButtonListener(AssistantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggle();
	}
}
