package com.ixvozo.wifiassist.fragments;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Passes its context on to ProgressDialog; onStop only delegates.
 */
class DismissableProgressDialog extends ProgressDialog 
{
	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	protected DismissableProgressDialog(Context context) 
	{
		super(context);
	}
}
