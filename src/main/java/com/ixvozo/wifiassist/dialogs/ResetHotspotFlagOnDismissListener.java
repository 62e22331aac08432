/*
 * Clears DialogBuilder's shared dialogOpen flag whenever the dialog it is attached to is
 * dismissed.
 */
package com.ixvozo.wifiassist.dialogs;

import android.content.DialogInterface;

final class ResetHotspotFlagOnDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        DialogBuilder.dialogOpen.set(false);
    }
}
