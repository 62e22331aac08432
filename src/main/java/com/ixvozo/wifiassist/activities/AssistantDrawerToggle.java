/*
 * Wraps the support-library drawer toggle so it also holds a reference to the owning
 * AssistantActivity. All other constructor arguments are passed unchanged to the parent toggle.
 */
package com.ixvozo.wifiassist.activities;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

class AssistantDrawerToggle extends ActionBarDrawerToggle {
	final AssistantActivity activity;

	AssistantDrawerToggle(AssistantActivity activity, Activity mActivity,
			DrawerLayout mDrawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(mActivity, mDrawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.activity = activity;
	}
}
