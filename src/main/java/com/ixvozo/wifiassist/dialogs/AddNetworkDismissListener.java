/*
 * Clears DialogBuilder's shared dialogOpen flag whenever the dialog this listener is attached to
 * is dismissed, by any means.
 */
package com.ixvozo.wifiassist.dialogs;

import android.content.DialogInterface;

final class AddNetworkDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        DialogBuilder.dialogOpen.set(false);
    }
}
