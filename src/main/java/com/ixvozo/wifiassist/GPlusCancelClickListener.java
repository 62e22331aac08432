/*
 * Finishes GPlusRequestActivity on a click; which view was clicked plays no part.
 */
package com.ixvozo.wifiassist;

import android.view.View;

class GPlusCancelClickListener implements View.OnClickListener {
	final GPlusRequestActivity activity;

	GPlusCancelClickListener(GPlusRequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
