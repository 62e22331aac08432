/*
 * Passes a message through an AsyncTask: doInBackground returns the first argument, and
 * onPostExecute shows it on the UI thread as a toast using the application context. execute needs
 * at least one string, because the first element is read without a length check.
 */
package com.ixvozo.wifiassist;

import android.os.AsyncTask;

import com.ixvozo.wifiassist.util.ToastUtils;

/**
 * Shows the given message as a toast once the task has finished
 */
class ToastTask extends AsyncTask<String, Void, String> {
	final WiFiApp m_app;
	String m_message;

	ToastTask(WiFiApp app) {
		this.m_app = app;
	}

	protected String prepareMessage(String... list) {
		m_message = list[0];

		return m_message;
	}

	protected void showToast(String message) {
		ToastUtils.showToast(m_app.getApplicationContext(), message);
	}

	@Override
	protected String doInBackground(String... params) {
		return prepareMessage(params);
	}


	@Override
	protected void onPostExecute(String result) {
		showToast(result);
	}


}
