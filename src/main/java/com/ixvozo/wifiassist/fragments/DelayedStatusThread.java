/*
 * Waits 500 ms off the UI thread, then posts a StatusRunnable to the fragment's context. An
 * interrupt is logged and the post still happens.
 */
package com.ixvozo.wifiassist.fragments;

import android.app.Activity;

class DelayedStatusThread extends Thread {
	final TrustFlowBuilder fragment;

	DelayedStatusThread(TrustFlowBuilder fragment) {
		this.fragment = fragment;
	}

	public void run() {
		try {

			synchronized (this) {
				wait(500L);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		((Activity) fragment.context).runOnUiThread(new StatusRunnable(this));
	}
}
