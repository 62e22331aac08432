/*
 * Lists every record from the network store through a cursor adapter. The store is obtained in
 * onCreate. Each time the view is created, a cursor over all rows is queried and wrapped in a new
 * adapter, and that cursor is released when the view is destroyed, so each view lifetime holds
 * exactly one cursor.
 */
package com.ixvozo.wifiassist;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvozo.wifiassist.data.NetworkStore;
import com.ixvozo.wifiassist.data.NetworkStoreFactory;

public class LogListFragment extends ListFragment {

	/* package */LogCursorAdapter logAdapter;
	/**
	 * Shared by all instances; each fragment starts with it as its adapter factory.
	 */
	private static LogAdapterFactory defaultAdapterFactory = new DefaultLogAdapterFactory();

	private LogAdapterFactory adapterFactory = defaultAdapterFactory;

	private NetworkStore usageDatabase;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Relies on onCreate having set usageDatabase, which the fragment lifecycle runs first;
		// the cursor is handed to the adapter, which then owns it.
		Cursor queryAll = usageDatabase.queryAll();

		logAdapter = new LogCursorAdapter(this, getActivity(), queryAll, 0);
		setListAdapter(logAdapter);
	}

	@Override
	public void onDestroyView() {
		// Closes the cursor of this view; onViewCreated queries a fresh one.
		logAdapter.changeCursor(null);
		super.onDestroyView();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		usageDatabase = NetworkStoreFactory.getNetworkStore(getActivity());
	}

}
