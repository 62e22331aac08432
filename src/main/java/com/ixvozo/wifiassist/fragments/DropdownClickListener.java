/*
 * Toggles the dropdown details panel on header clicks. A GONE panel is expanded and the icon
 * switches to collapse; any other visibility collapses it, and the icon switches back to expand.
 */
package com.ixvozo.wifiassist.fragments;

import android.view.View;
import android.widget.ImageView;

import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.util.ViewAnimator;

class DropdownClickListener implements View.OnClickListener {

	final MainFragment fragment;
	final ImageView icon;

	DropdownClickListener(MainFragment fragment, ImageView icon) {
		this.fragment = fragment;
		this.icon = icon;
	}

	@Override
	public void onClick(View v) {
		// Looked up from rootView on every click. Only GONE counts as hidden, so an INVISIBLE
		// panel would take the collapse branch.
		final View details = fragment.rootView
				.findViewById(R.id.dropdown_details_parent);
		if (details.getVisibility() == View.GONE) {
			// details are hidden; expand them
			ViewAnimator.expand(fragment.getActivity(), details);
			icon.setImageDrawable(fragment.getResources().getDrawable(
					R.drawable.icn_collapse));
		} else {
			// details are shown; collapse them
			ViewAnimator.collapse(details);
			icon.setImageDrawable(fragment.getResources().getDrawable(
					R.drawable.icn_expand));
		}
	}

}
