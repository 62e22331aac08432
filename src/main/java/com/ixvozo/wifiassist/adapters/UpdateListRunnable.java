/*
 * Replaces the adapter's items with a finished result list on the UI thread. clearItems also
 * cancels the stored loadTask before the new list is added and the view is refreshed.
 */
package com.ixvozo.wifiassist.adapters;

import java.util.List;

class UpdateListRunnable implements Runnable {

	final NetworkListAdapter adapter;
	final List list;

	UpdateListRunnable (NetworkListAdapter containingAdapter, List resultsList) {
		adapter = containingAdapter;
		list = resultsList;
	}

	public void run() {
		adapter.clearItems();
		adapter.items.addAll(list);
		adapter.notifyDataSetChanged();
	}
}
