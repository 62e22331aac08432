/*
 * Lists Wi-Fi scan results and reports a tapped one to the host activity, which must implement
 * NetworkSelectionListener. The adapter is built in onViewCreated and reloaded on each onResume
 * through refresh. A receiver for scan-results broadcasts stays registered for as long as the view
 * exists.
 */
package com.ixvozo.wifiassist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class AddNetworkListFragment extends ListFragment
{	
	/**
	 * Placeholder used until onAttach, so callbacks is never null before the fragment is attached.
	 */
	private static NetworkSelectionListener NO_OP_CALLBACKS = new NoOpNetworkSelectionListener();
	NetworkSelectionListener callbacks = NO_OP_CALLBACKS;
	
	ScanResultsAdapter adapter;
		

    private BroadcastReceiver scanReceiver = new ScanResultsReceiver(this);

    public void refresh() {
    	// Hides the list behind the ListFragment progress indicator while the adapter reloads.
    	setListShown(false);
    	adapter.reload();
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// A host that doesn't implement the interface fails here at attach time rather than on
			// the first tap.
			callbacks = (NetworkSelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement CellIDListFragment callbacks");
		}
	}
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);

		adapter = new ScanResultsAdapter(this, wifiManager, getActivity()
				.getApplicationContext());

		setListAdapter(adapter);

		// The receiver is registered on each view creation and unregistered in onDestroyView(). The two calls
		// must stay paired.
		IntentFilter i = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		getActivity().registerReceiver(scanReceiver, i);
	}
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) 
    {
    	TextView ssidView = (TextView)v.findViewById(R.id.row_body);
    	// security type is derived from the row's description text
    	int security = (((ssidView.getText().toString().startsWith("Open"))) ? 0 : -1);
    	security =  (((ssidView.getText().toString().contains("WEP"))) ? 1 : security);
    	// WPA is tested last, so it wins. "Open..." gives 0, text with "WEP" gives 1, and text
    	// with both "WEP" and "WPA" gives 2. Anything else stays -1, which AddNetworkActivity
    	// treats as unknown.
    	security =  (((ssidView.getText().toString().contains("WPA"))) ? 2 : security);
    	
    	// The SSID comes from the adapter's ScanResult at this position, not from the row text.
    	callbacks.onNetworkSelected(((ScanResult)adapter.getItem(position)).SSID, security);
    }

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        refresh();
    }
 
    @Override
    public void onDestroyView() 
    {
    	// Unregistering is skipped when no activity is attached.
    	if(getActivity() != null)
    	{
            getActivity().unregisterReceiver(scanReceiver);
    	}
    	
        super.onDestroyView();
    }


    @Override
    public void onDetach() 
    {
        super.onDetach();
    }
    
}
