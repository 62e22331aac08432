package com.ixvozo.wifiassist.fragments;

import android.view.ViewTreeObserver;

/**
 * records the anchor position of the vpn button
 */
class AnchorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final MainFragment fragment;

	AnchorLayoutListener(MainFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Runs on every layout pass. For example, button top 400, button height 200 and name height 50
	 * give y = 550.
	 */
	@Override
	public void onGlobalLayout() {

		MainFragment.anchorPosition = new int[2];
		fragment.vpnButton.getLocationOnScreen(MainFragment.anchorPosition);
		// turn absolute left into center
		MainFragment.anchorPosition[0] = fragment.rootView.getMeasuredWidth() / 2;
		// adjust for top of hotspotname
		MainFragment.anchorPosition[1] += fragment.vpnButton.getMeasuredHeight()
				- fragment.hotspotName.getMeasuredHeight();
	}
}
