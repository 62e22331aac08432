/*
 * Cancel-button handler that dismisses the dialog, clears DialogBuilder.dialogOpen and resets the
 * app's session state through WiFiApp.resetSessionState.
 */
package com.ixvozo.wifiassist.dialogs;

import android.content.DialogInterface;

import com.ixvozo.wifiassist.WiFiApp;

final class ConnectDialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DialogBuilder.dialogOpen.set(false);
        WiFiApp.resetSessionState();
    }
}
