/*
 * Switches a password field between plain and masked text as its checkbox toggles, and keeps the
 * cursor at the end of the text.
 */
package com.ixvozo.wifiassist.dialogs;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;

final class PasswordVisibilityCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final EditText passwordField;

    PasswordVisibilityCheckedListener(EditText passwordField) {
        this.passwordField = passwordField;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (checked) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            // TYPE_TEXT_VARIATION_PASSWORD combined with TYPE_CLASS_TEXT masks the characters,
            // while plain TYPE_CLASS_TEXT shows them.
            passwordField.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        }
        // Move the cursor to the end of text
        passwordField.setSelection(passwordField.getText().length());
    }

}
