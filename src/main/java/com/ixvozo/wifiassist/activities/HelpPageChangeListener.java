/*
 * Keeps the help screen's pager controls in step with the selected page. Each selection is first
 * logged as a timed analytics event with the page index as its value, and then the continue
 * button's label and the three indicator dots are set for that page. Only onPageSelected does any
 * work, and it writes directly to the activity's continueButton and pageImage fields, so those
 * fields must be set before the pager can report a selection.
 */
package com.ixvozo.wifiassist.activities;

import android.support.v4.view.ViewPager;

import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

class HelpPageChangeListener implements ViewPager.OnPageChangeListener
{
	final HelpActivity activity;
	
	HelpPageChangeListener(HelpActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	// called when a page is selected
	@Override
	public void onPageSelected(int page)
	{
		AnalyticsTracker.trackTimedEvent(activity, "Help", "PageSelected", 
				String.valueOf(page), null);
		// Pages 0 and 1 keep the continue label, while page 2 shows the done label instead. Any
		// other index leaves the button and the dots as they were.
		if (page == 0)
		{
			activity.continueButton.setText(activity.getResources().getString(R.string.continue_button));
			activity.pageImage1.setImageResource(R.drawable.tour_dot_selected);
			activity.pageImage2.setImageResource(R.drawable.tour_dot_unselected);
			activity.pageImage3.setImageResource(R.drawable.tour_dot_unselected);
		}
		else if (page == 1)
		{
			activity.continueButton.setText(activity.getResources().getString(R.string.continue_button));
			activity.pageImage1.setImageResource(R.drawable.tour_dot_unselected);
			activity.pageImage2.setImageResource(R.drawable.tour_dot_selected);
			activity.pageImage3.setImageResource(R.drawable.tour_dot_unselected);
		}
		else if (page == 2)
		{
			activity.continueButton.setText(activity.getResources().getString(R.string.button_help_done));
			activity.pageImage1.setImageResource(R.drawable.tour_dot_unselected);
			activity.pageImage2.setImageResource(R.drawable.tour_dot_unselected);
			activity.pageImage3.setImageResource(R.drawable.tour_dot_selected);
		}
	}
}
