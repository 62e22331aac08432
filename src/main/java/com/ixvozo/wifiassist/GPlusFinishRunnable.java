/*
 * Finishes GPlusRequestActivity when run; it holds no other state.
 */
package com.ixvozo.wifiassist;

class GPlusFinishRunnable implements Runnable {
	final GPlusRequestActivity activity;

	GPlusFinishRunnable(GPlusRequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
