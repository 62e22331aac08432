/*
 * Click handler for the main button. Each click goes straight to the fragment's onMainButtonClick,
 * which branches on the wifi state.
 */
package com.ixvozo.wifiassist.fragments;

import android.view.View;

/**
 * delegates to fragment's onMainButtonClick
 */
class MainButtonClickListener implements View.OnClickListener {

	private final MainFragment fragment;

	MainButtonClickListener(final MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
          fragment. onMainButtonClick();
	}

}
