/*
 * Shows the saved Wi-Fi configurations and passes a tapped one to the host's NetworkListCallbacks.
 * onAttach sets up the callbacks, a NetworkStore and the ConfiguredNetworksAdapter. onResume and
 * onPause start and stop the adapter's updates together with a receiver for network-state
 * broadcasts, and onDestroy stops updates and closes the store. Every later lifecycle step uses
 * the adapter, so onAttach has to complete before them.
 */
package com.ixvozo.wifiassist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvozo.wifiassist.data.NetworkKeyUtil;
import com.ixvozo.wifiassist.data.NetworkStore;
import com.ixvozo.wifiassist.data.NetworkStoreFactory;
import com.ixvozo.wifiassist.utils.DebugLogger;

public class ConfiguredNetworksListFragment extends ListFragment {
	
	/**
	 * Placeholder so callbacks is never null before attach.
	 */
	private static NetworkListCallbacks NO_OP_CALLBACKS = new NoOpNetworkListCallbacks();
	private NetworkListCallbacks callbacks = NO_OP_CALLBACKS;
	boolean isActive = false;
	boolean isResumed = false;
	boolean isReceiverRegistered = false;
	
	
	ConfiguredNetworksAdapter adapter;
	NetworkStore configStore; 
	

	private BroadcastReceiver wifiStateReceiver = new ConfiguredNetworksWifiReceiver(this);
	
	public void refresh() {
		// Same start call that onResume makes, for callers that want the adapter to update again.
		adapter.startUpdates();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		
		// Adapter items are Pairs whose second value is the WifiConfiguration; the first isn't
		// used here.
		Pair pair = (Pair) adapter.getItem(position);
		
		// The host gets the key NetworkKeyUtil builds from the configuration rather than the raw
		// SSID field, together with the stored BSSID.
		String ssid = NetworkKeyUtil.getNetworkKey((WifiConfiguration) pair.second);
		String bssid = ((WifiConfiguration) pair.second).BSSID;
		
		DebugLogger.log("ConfiguredNetworksListFragment", String.format("onListItemClick(%s,%s)", ssid, bssid));
		
		callbacks.onItemSelected(ssid, bssid);
	}
	

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);

		try {
			callbacks = (NetworkListCallbacks) activity;
			
			// The store opened here is closed in onDestroy(). The adapter is created at attach time, so it
			// exists before any view or refresh call uses it.
			configStore = NetworkStoreFactory.create(activity);
		
			WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		
	        adapter = new ConfiguredNetworksAdapter(this, wifiManager, getActivity().getApplicationContext());
	        
	        setListAdapter(adapter);
	        
		} catch (ClassCastException e) {
			// The cast comes first, so a host without NetworkListCallbacks fails before the store
			// or adapter is created.
			throw new ClassCastException(activity.toString() + "must implement ConfiguredNetworksListFragment callbacks");
		}
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        // The list starts hidden behind the progress indicator and stays so until something calls
        // setListShown(true).
        setListShown(false);
	}


	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);        
    }

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onDestroyView() {
    	super.onDestroyView();
        
    	DebugLogger.log("ConfiguredNetworksListFragment", "onDestroyView()");
    	
        try {
            // Removes whatever fragment sits in the configured-networks slot; any error, such as a
            // commit refused after state was saved, is swallowed.
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            Fragment fragment = fm.findFragmentById(R.id.configured_networks_list_fragment);
            if (fragment != null) {
                transaction.remove(fragment);
            }
            
            transaction.commit();
        } catch (Exception e) {}
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        
    	// Stops updates first, then closes the store opened in onAttach.
    	adapter.stopUpdates();
        
        configStore.close();
    }   
        
    @Override
	public void onResume() {
		super.onResume();
		// Updates start together with receiver registration and stop together with unregistration
		// in onPause(). Registration errors are only logged.
		adapter.startUpdates();
		try {
			IntentFilter intentFilter = new IntentFilter(
					WifiManager.NETWORK_STATE_CHANGED_ACTION);
			getActivity().registerReceiver(wifiStateReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		adapter.stopUpdates();
		try {
			// Unregistering a receiver that isn't registered throws, for example after a failed
			// registration in onResume; the error is only printed.
			getActivity().unregisterReceiver(wifiStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		// stopUpdates is called here as well as in onPause() and onDestroy(), so it must tolerate being called
		// more than once.
		adapter.stopUpdates();
		super.onDetach();
	}
}
