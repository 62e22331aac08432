// Stand-in for the SlidingMenu library's SlidingFragmentActivity: the content view and the behind
// view are held by one SlidingMenu, set as the activity's content.
package com.jeremyfeinstein.slidingmenu.lib.a;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class c extends FragmentActivity {
	private SlidingMenu menu;

	/** getSlidingMenu */
	public SlidingMenu v() {
		if (menu == null) {
			menu = new SlidingMenu(this);
			super.setContentView(menu);
		}
		return menu;
	}

	@Override
	public void setContentView(int layoutResID) {
		v().setContent(getLayoutInflater().inflate(layoutResID, v(), false));
	}

	@Override
	public void setContentView(View view) {
		v().setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		v().setContent(view);
	}

	/** setBehindContentView */
	public void b(int layoutResID) {
		v().setMenu(getLayoutInflater().inflate(layoutResID, v(), false));
	}

	/** toggle: shows the menu, or the content if the menu is shown. */
	public void m() {
		v().toggle();
	}
}
