/*
 * Spinner click handler: each click is handed to the fragment's cancelConnecting, which stops the
 * pending wifi or VPN connect.
 */
package com.ixvozo.wifiassist.fragments;

import android.view.View;

/**
 * delegates to fragment's cancelConnecting
 */
class CancelClickListener implements View.OnClickListener {

	private final MainFragment fragment;

	CancelClickListener(final MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.cancelConnecting();
	}

}
