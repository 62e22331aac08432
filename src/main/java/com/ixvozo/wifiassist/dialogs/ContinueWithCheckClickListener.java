/*
 * Button handler that passes the dialog and its checkbox to MainFragment.confirmSecureHotspot,
 * then clears DialogBuilder.dialogOpen and refreshes the activity's network list.
 */
package com.ixvozo.wifiassist.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.fragments.MainFragment;

final class ContinueWithCheckClickListener implements View.OnClickListener {
    final MainFragment fragment;
    final Dialog dialog;
    final CheckBox checkBox;
    final AssistantActivity activity;

    ContinueWithCheckClickListener(MainFragment fragment, Dialog dialog, CheckBox checkBox, AssistantActivity activity) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.checkBox = checkBox;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This class does not dismiss the dialog or read the checkbox itself; both are handed to
        // the fragment, and the flag reset and refresh run only after that call returns.
        fragment.confirmSecureHotspot(dialog, checkBox);
        DialogBuilder.dialogOpen.set(false);
        activity.refreshNetworkList();

    }
}
