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

    ContinueWithCheckClickListener(MainFragment a_fragment, Dialog a_dialog, CheckBox a_checkBox, AssistantActivity a_activity) {
        fragment = a_fragment;
        dialog = a_dialog;
        checkBox = a_checkBox;
        activity = a_activity;
    }

    @Override
    public void onClick(View v) {
        // The fragment handles the dialog and checkbox. This listener then clears the shared
        // dialog flag and refreshes the activity's network list.
        fragment.confirmSecureHotspot(dialog, checkBox);
        DialogBuilder.dialogOpen.set(false);
        activity.refreshNetworkList();

    }
}
