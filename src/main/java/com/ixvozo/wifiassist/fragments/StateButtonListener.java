/*
 * Runs a state machine for a TrustFlowBuilder's dropdown. Each click is dispatched on the
 * fragment's currentState and the clicked view id. It either moves to another state and redraws
 * the view, or starts one of two loading paths. States 1 to 6 are handled, and any other state
 * ignores clicks.
 */
package com.ixvozo.wifiassist.fragments;

import android.view.View;

// Button ids: 10002 primary, 10003 secondary, 10004 ternary
class StateButtonListener implements View.OnClickListener {
	final TrustFlowBuilder fragment;

	StateButtonListener(TrustFlowBuilder fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// currentState lives on the fragment and is assigned before showStateView, so the redraw
		// sees the new state.
		switch (fragment.currentState) {
		case 1:
			if (v.getId() == fragment.BUTTON_ID_SECOND) {
				fragment.startLoadingSix();

			} else if (v.getId() == fragment.BUTTON_ID_THIRD) {
				fragment.startLoadingFive();
			} else if (v.getId() == fragment.BUTTON_ID_FIRST) {
				fragment.currentState = 2;
				fragment.showStateView(fragment.context, fragment.dropdownView);
			}
			break;

		// State 2 ignores the first button.
		case 2:
			if (v.getId() == fragment.BUTTON_ID_SECOND) {
				fragment.currentState = 3;
				fragment.showStateView(fragment.context, fragment.dropdownView);

			} else if (v.getId() == fragment.BUTTON_ID_THIRD) {
				fragment.currentState = 4;
				fragment.showStateView(fragment.context, fragment.dropdownView);
			}
			break;

		case 3:
			if (v.getId() == fragment.BUTTON_ID_SECOND) {
				fragment.startLoadingSix();

			} else if (v.getId() == fragment.BUTTON_ID_THIRD) {
				fragment.startLoadingFive();

			}
			break;
		case 4:
			if (v.getId() == fragment.BUTTON_ID_SECOND) {
				fragment.startLoadingSix();

			} else if (v.getId() == fragment.BUTTON_ID_THIRD) {
				fragment.startLoadingFive();
			}

			break;
		case 5:
			if (v.getId() == fragment.BUTTON_ID_SECOND) {
				fragment.startLoadingSix();
			} else if (v.getId() != fragment.BUTTON_ID_THIRD) {
				fragment.currentState = 2;
				fragment.showStateView(fragment.context, fragment.dropdownView);
			}

			break;
		case 6:
			if (v.getId() != fragment.BUTTON_ID_SECOND) {
				if (v.getId() == fragment.BUTTON_ID_THIRD) {
					fragment.startLoadingFive();
				} else {
					fragment.currentState = 2;
					fragment.showStateView(fragment.context, fragment.dropdownView);
				}
			}
			break;
		default:
			break;

		}
	}

}
