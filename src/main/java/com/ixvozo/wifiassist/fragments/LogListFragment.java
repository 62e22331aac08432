/*
 * Shows the rows of the log store as a list. onCreate opens the store; onViewCreated queries it
 * and wraps the cursor in a LogCursorAdapter. onDestroyView releases that cursor and onDestroy
 * closes the store. The store therefore outlives each view, so a recreated view queries it again
 * without reopening.
 */
package com.ixvozo.wifiassist.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;

public class LogListFragment extends android.support.v4.app.ListFragment {
	/**
	 * A single static DefaultCallback is shared by every instance, and formatter starts as that
	 * instance.
	 */
	private static Callback defaultFormatter = new DefaultCallback();
	LogCursorAdapter adapter;
	private WifiDatabase store;
	private Callback formatter = defaultFormatter;

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		store = DbUtils.openLogStore(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// onDestroy runs after onDestroyView, so the adapter's cursor has already been released
		// when the store closes.
		store.close();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Closes the cursor of this view; onViewCreated queries a fresh one.
		adapter.changeCursor(null);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Cursor cursor = store.queryLog();
		adapter = new LogCursorAdapter(this, getActivity(), cursor, 0);
		setListAdapter(adapter);
	}
}
