package com.ixvozo.wifiassist.activities;

import android.app.AlertDialog;

import com.mixpanel.android.mpmetrics.InAppNotification;

/**
 * Shows a Mixpanel in-app notification as a dialog. The dialog is kept in activity.dialog, which
 * holds back further notifications until onPause cancels it.
 */
class ShowNotificationRunnable implements Runnable {
	final AssistantActivity activity;
	final InAppNotification notification;

	ShowNotificationRunnable(AssistantActivity activity, InAppNotification notification) {
		this.activity = activity;
		this.notification = notification;
	}

	@Override
	public void run() {
		activity.dialog = new AlertDialog.Builder(activity).setTitle(notification.getTitle())
				.setMessage(notification.getBody()).setPositiveButton(android.R.string.ok, null).show();
	}
}
