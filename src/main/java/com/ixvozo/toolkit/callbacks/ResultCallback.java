package com.ixvozo.toolkit.callbacks;

import android.content.Context;

/**
 * The outcome of a toolkit request: onSuccess or onFailure.
 */
public abstract class ResultCallback {

	protected abstract void onSuccess(Context context);

	protected abstract void onFailure(Context context);
}
