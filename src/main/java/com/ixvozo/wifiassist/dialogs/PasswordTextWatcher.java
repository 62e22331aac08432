package com.ixvozo.wifiassist.dialogs;

import android.app.AlertDialog;

/**
 * Watches the add network dialog's network name field, with the same rule as SsidTextWatcher: the
 * positive button is enabled while the SSID is not empty and the network is open (security 0) or
 * has a password.
 */
final class PasswordTextWatcher extends SsidTextWatcher {

	PasswordTextWatcher(AlertDialog dialog) {
		super(dialog);
	}
}
