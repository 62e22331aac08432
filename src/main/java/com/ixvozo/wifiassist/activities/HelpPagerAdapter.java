package com.ixvozo.wifiassist.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixvozo.wifiassist.fragments.TutorialPageFragment;

public class HelpPagerAdapter extends FragmentPagerAdapter
{
	final HelpActivity activity;
	
	public HelpPagerAdapter(HelpActivity activity, FragmentManager fm)
	{
		super(fm);
		this.activity = activity;
	}

	// creates the page fragment for the given position
	@Override
	public Fragment getItem(int position)
	{
		Bundle bundle = new Bundle();
		// The page index goes into the "position" argument; a new fragment is built on each call.
		bundle.putInt("position", position);
		Fragment fragment = new TutorialPageFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Must match the three pages handled in HelpPageChangeListener.
	 */
	@Override
	public int getCount()
	{
		//return count of items (screens) in the page view
		return 3;
	}
	
	
}
