package com.ixvozo.wifiassist.fragments;

import android.content.DialogInterface;

/**
 * Listener that is attached to a dialog button and does nothing.
 */
class CancelForgetClickListener implements DialogInterface.OnClickListener {

    final NetworkLocationsFragment fragment;

    CancelForgetClickListener(NetworkLocationsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Does nothing; a dialog button dismisses the dialog after its listener returns.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
