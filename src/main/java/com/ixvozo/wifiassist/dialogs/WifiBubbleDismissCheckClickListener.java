/*
 * Button handler that dismisses the dialog and stores the Wi-Fi bubble preference as the inverse
 * of the checkbox, so a checked box stores false.
 */
package com.ixvozo.wifiassist.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.ixvozo.wifiassist.prefs.AssistantPrefs;

final class WifiBubbleDismissCheckClickListener implements View.OnClickListener {
    final Dialog dialog;
    final CheckBox checkBox;

    WifiBubbleDismissCheckClickListener(Dialog dialog, CheckBox checkBox) {
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AssistantPrefs.setBubbleWifi(!checkBox.isChecked());

    }
}
