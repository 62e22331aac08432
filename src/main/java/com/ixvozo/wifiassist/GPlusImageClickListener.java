/*
 * Forwards a click to the activity's plusOneButton through performClick, so that button's own
 * listener does the work.
 */
package com.ixvozo.wifiassist;

import android.view.View;

class GPlusImageClickListener implements View.OnClickListener {
	final GPlusRequestActivity activity;

	GPlusImageClickListener(GPlusRequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.plusOneButton.performClick();
	}
}
