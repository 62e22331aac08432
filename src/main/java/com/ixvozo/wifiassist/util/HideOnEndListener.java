/*
 * Hides a view by setting it to GONE when its animation ends. ViewAnimator.collapse uses it so the
 * view is gone after shrinking to zero height.
 */
package com.ixvozo.wifiassist.util;

import android.animation.Animator;
import android.view.View;

final class HideOnEndListener implements Animator.AnimatorListener {
	final View view;

	HideOnEndListener(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Cancelling an Animator also calls onAnimationEnd, so a cancelled collapse still hides
		// the view.
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}
}
