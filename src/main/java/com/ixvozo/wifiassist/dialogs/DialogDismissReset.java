/*
 * Clears the shared dialogOpen flag on any dismiss, so gated dialogs can open again.
 */
package com.ixvozo.wifiassist.dialogs;

import android.content.DialogInterface;

final class DialogDismissReset implements DialogInterface.OnDismissListener {
	@Override
	public void onDismiss(DialogInterface dialog) {
		DialogBuilder.dialogOpen.set(false);
	}
}
