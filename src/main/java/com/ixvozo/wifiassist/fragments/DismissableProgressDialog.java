package com.ixvozo.wifiassist.fragments;

import android.app.ProgressDialog;

/**
 * Passes a null context to ProgressDialog; onStop only delegates.
 */
class DismissableProgressDialog extends ProgressDialog 
{
	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	protected DismissableProgressDialog() 
	{
		super(null);
	}
}
