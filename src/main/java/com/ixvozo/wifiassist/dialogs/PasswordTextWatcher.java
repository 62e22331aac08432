package com.ixvozo.wifiassist.dialogs;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixvozo.wifiassist.R;

/**
 * Watches the add network dialog's password field. The positive button is enabled while the SSID is
 * not empty and the network is open (security 0) or has a password, the rule the dialog starts
 * with.
 */
class PasswordTextWatcher implements TextWatcher {
	final AlertDialog dialog;

	PasswordTextWatcher(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		EditText ssid = (EditText) dialog.findViewById(R.id.edit_ssid);
		EditText password = (EditText) dialog.findViewById(R.id.editTextPassword);
		Spinner security = (Spinner) dialog.findViewById(R.id.spinner_security);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(ssid.length() > 0
				&& (security.getSelectedItemPosition() == 0 || password.length() > 0));
	}
}
