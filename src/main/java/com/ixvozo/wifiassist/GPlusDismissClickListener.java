/*
 * Finishes GPlusRequestActivity on a click, the same as GPlusCancelClickListener; the clicked view
 * is ignored.
 */
package com.ixvozo.wifiassist;

import android.view.View;

class GPlusDismissClickListener implements View.OnClickListener {
	final GPlusRequestActivity activity;

	GPlusDismissClickListener(GPlusRequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
