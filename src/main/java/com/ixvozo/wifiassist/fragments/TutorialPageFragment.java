/*
 * Inflates the tutorial page layout, sets the upgrade label and icon in its action bar, and
 * returns the view. The home icon and the up button share one listener, and onClick calls the
 * activity's onBackPressed, so tapping either one acts as back. onCreateView must store rootView
 * before bindActionBar runs, because that method looks its widgets up in rootView.
 */
package com.ixvozo.wifiassist.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.WiFiApp;

/**
 * Shows the tutorial page layout with the upgrade action bar.
 * 
 */
public class TutorialPageFragment extends Fragment implements View.OnClickListener 
{
    /**
     * Null until onCreateView inflates the layout, so no other member can use it before then.
     */
    private View rootView;
	
	private void bindActionBar() 
	{
		TextView title = (TextView) rootView.findViewById(R.id.action_bar_label);
		title.setText(getString(R.string.upgrade_action_bar));

		ImageView icon = (ImageView) rootView.findViewById(R.id.home);
		icon.setBackgroundResource(R.drawable.navdrawer_upgrade);
		icon.setOnClickListener(this);

		ImageButton back = (ImageButton) rootView.findViewById(R.id.up);
		back.setOnClickListener(this);
	}
	
	@Override
    public void onClick(View v) 
    {
        // Every click lands here whichever view was tapped, and getActivity() is non-null only
        // while the fragment is attached.
        getActivity().onBackPressed();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);

        // Get resources
        Resources resources = getResources();

        // Get text parameters from resources
        resources.getStringArray(R.array.tutorial_titles);
        resources.getStringArray(R.array.tutorial_body1);
        resources.getStringArray(R.array.tutorial_body2);
        resources.getStringArray(R.array.tutorial_body3);

        // attachToRoot is false because the fragment manager adds the returned view itself, and
        // container only supplies the layout params.
        rootView = (ViewGroup) inflater.inflate(R.layout.tutorial_page, container, false);
        	
        // Bind action bar
		bindActionBar();
        
        ((WiFiApp)this.getActivity().getApplication()).getCustomTypeface();
        ((WiFiApp)this.getActivity().getApplication()).getCustomTypeface();
        
        // Get widgets
        ImageView image = (ImageView) rootView.findViewById(R.id.image);
        return rootView;
    }
}
