package com.ixvozo.wifiassist.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;

public class ViewAnimator {
	/**
	 * Create an animator that changes the view's height from start to targetHeight
	 *
	 * @param start
	 * @param targetHeight
	 * @param view
	 * @return
	 */
	private static ValueAnimator
		animateHeight(int start, int targetHeight, View view) {

		// Values run as ints from start to targetHeight, and each frame is written to the view's
		// layout height.
		ValueAnimator animator = ValueAnimator.ofInt(start, targetHeight);
		animator.addUpdateListener(new HeightUpdateListener(view));
		return animator;
	}

	/**
	 * Show the view and grow it from zero to the activity's content height
	 *
	 * @param activity
	 * @param view
	 */
	public static void expand(Activity activity, View view) {
		view.setVisibility(View.VISIBLE);
		// Unspecified width and height specs ask the view for its unconstrained size.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		final float finalHeight = DisplayUtils.getContentHeight(activity);
		// The target is the activity's content height, not the view's own. It is 0 if the content
		// view has not been laid out yet.
		ValueAnimator mAnimator = animateHeight(0, (int)finalHeight,  view);
		mAnimator.start();
	}

	/**
	 * Shrink the view to zero height and hide it when done
	 *
	 * @param view
	 */
	public static void collapse(View view) {
		// Starts from the current laid-out height, so a view not yet laid out animates from 0 to
		// 0.
		ValueAnimator mAnimator = animateHeight(view.getHeight(), 0, view);
		mAnimator.addListener(new HideOnEndListener(view));
		mAnimator.start();
	}
}
