package com.ixvozo.wifiassist.dialogs;

import android.app.AlertDialog;

/**
 * Watches the add network dialog's network name field, with the same rule as PasswordTextWatcher: the
 * positive button is enabled while the SSID is not empty and the network is open (security 0) or
 * has a password.
 */
final class SsidTextWatcher extends PasswordTextWatcher {

	SsidTextWatcher(AlertDialog dialog) {
		super(dialog);
	}
}
