/*
 * Click listener tied to an UpgradeFragment whose onClick does nothing, so clicks on its views
 * have no effect.
 */
package com.ixvozo.wifiassist.fragments;

import android.annotation.SuppressLint;
import android.view.View;

class NoOpClickListener implements View.OnClickListener {
	final UpgradeFragment fragment;

	NoOpClickListener(UpgradeFragment fragment) {
		this.fragment = fragment;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
	}
}
