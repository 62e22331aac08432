/*
 * Runs an empty background step and then, on the UI thread, brings the spinner in line with the
 * fragment's latest connectionState. Connecting shows the spinner; any other state hides it and
 * refreshes the screen.
 */
package com.ixvozo.wifiassist.fragments;

import android.os.AsyncTask;

import com.ixvozo.wifiassist.WiFiApp;

class StatusTask extends AsyncTask<String, Integer, String> {

    final MainFragment fragment;

    StatusTask(MainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Does no work and returns null. The task exists only to reach onPostExecute on the UI thread.
     */
    protected String runInBackground(String... args) {
        return null;
    }

    /**
     * updateVpnState is applied again before vpnState is read, so that the read sees the latest
     * connectionState.
     */
    protected void applyResult(String result) {
        super.onPostExecute(result);

            WiFiApp.updateVpnState(fragment.connectionState);
            // vpn state 1: connecting
            if (WiFiApp.vpnState == 1) {
                fragment.showConnecting();
            } else {
                fragment.hideConnecting();
                fragment.refreshUi();
            }
    }

	@Override
	protected String doInBackground(String... params) {
		return runInBackground(params);
	}
	
    @Override
    protected void onPostExecute(String result) {
    	applyResult(result);
    }
}
