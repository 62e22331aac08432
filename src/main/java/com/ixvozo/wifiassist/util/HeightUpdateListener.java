/*
 * Drives a view's height from an integer ValueAnimator. On each frame, the animated value is
 * written into the view's layout params.
 */
package com.ixvozo.wifiassist.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final View view;

	HeightUpdateListener(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		// The cast requires an animator built with ValueAnimator.ofInt. A float animator would
		// throw a ClassCastException here.
		final int val = (Integer) valueAnimator.getAnimatedValue();

		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = val;
		// Setting the params again is what makes the view re-layout with the new height.
		view.setLayoutParams(layoutParams);
	}
}
