/*
 * Button handler that calls AssistantActivity.warmUp, dismisses the dialog, and stores the VPN
 * bubble preference as the inverse of the checkbox.
 */
package com.ixvozo.wifiassist.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.prefs.AssistantPrefs;

final class ClearAndDismissClickListener implements View.OnClickListener {
    final Context context;
    final Dialog dialog;
    final CheckBox checkBox;

    ClearAndDismissClickListener(Context context, Dialog dialog, CheckBox checkBox) {
        this.context = context;
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        AssistantActivity.warmUp(context);
        dialog.dismiss();
        // A checked box stores false and an unchecked box stores true; the checkbox is still read
        // after the dialog is dismissed.
        AssistantPrefs.setBubbleVpn(!checkBox.isChecked());
    }
}
