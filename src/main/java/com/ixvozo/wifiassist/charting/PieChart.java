/*
 * Draws a ring chart with a percentage label: a background arc and a progress arc split the circle
 * by the fraction held in ratio, and the whole percent is written at the ring's centre with a
 * smaller "%" beside it. Layout attributes set the colours, ring width and text size. On attach,
 * an ObjectAnimator drives the "Percent" property up to ratio over one second, and each step calls
 * setPercent to store the value and redraw.
 */
package com.ixvozo.wifiassist.charting;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvozo.wifiassist.R;

public class PieChart extends View {
	/**
	 * Fraction of the ring that is filled, meant to be 0 to 1. For example, 0.33 gives 118.8
	 * degrees of progress and the label "33".
	 */
	float ratio = 0.33f;
	Paint backgroundPaint;
	Paint progressPaint;
	int ringWidth = 100;
	int textSize = 150;
	int borderWidth = 2;
	/**
	 * Added to ringWidth to get the stroke width of both arcs.
	 */
	int strokeStep = 5;
	ObjectAnimator animator;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint = new Paint(0);
		progressPaint = new Paint(0);
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
		        R.styleable.PieChart,
		        0, 0);
		int backgroundColor = a.getColor(R.styleable.PieChart_pieBackgroundColor, 0xff101010);
		int progressColor = a.getColor(R.styleable.PieChart_pieProgressColor, 0xff00df5e);
		ringWidth = a.getDimensionPixelSize(R.styleable.PieChart_pieRingWidth, ringWidth);
		textSize = a.getDimensionPixelSize(R.styleable.PieChart_pieTextSize, textSize);
		a.recycle();
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setAntiAlias(true);
		progressPaint.setColor(progressColor);
		progressPaint.setAntiAlias(true);
		// The animator finds setPercent and getPercent by reflection from the name "Percent". Its
		// target value is replaced in onAttachedToWindow.
		animator = ObjectAnimator.ofFloat(this, "Percent", 0);
	}

	public float getPercent() {
		// With only one value given, the animator reads its start from this getter, so each run
		// begins at 0.
		return 0;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		animator.setDuration(1000);
		// Sets the end value, so the animation runs from 0 up to the current ratio.
		animator.setFloatValues(ratio);
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getLayoutParams().height;
		int radius;
		// The radius is a third of the shorter side, and the centre sits at 3/8 of the height. On
		// a 600x900 canvas this gives radius 200 and centre (300, 336).
		if (canvas.getWidth() > canvas.getHeight()) {
			radius = canvas.getHeight() / 3;
		} else {
			radius = canvas.getWidth() / 3;
		}
		final RectF oval = new RectF(canvas.getWidth() / 2 - radius,
				canvas.getHeight() / 8 * 3 - radius, canvas.getWidth() / 2 + radius,
				canvas.getHeight() / 8 * 3 + radius);
		progressPaint.setStyle(Style.STROKE);
		backgroundPaint.setStyle(Style.STROKE);
		backgroundPaint.setStrokeWidth(ringWidth + strokeStep * 1);
		// Both arcs start at 270 degrees, the top of the ring. With ratio 0.25 the background
		// sweeps -270 and the progress sweeps +90, which together close the circle.
		canvas.drawArc(oval, 270, -360 * (1 - ratio), false, backgroundPaint);
		progressPaint.setStrokeWidth(ringWidth + strokeStep * 1);
		canvas.drawArc(oval, 270, 360 * ratio, false, progressPaint);

		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(1);
		progressPaint.setTextSize(textSize);
		progressPaint.setStyle(Style.FILL_AND_STROKE);

		progressPaint.setTextAlign(Align.CENTER);

		// The cast truncates, so a ratio of 0.999 shows "99".
		String text = String.format("%d", (int) (ratio * 100.0));
		canvas.drawText(text, canvas.getWidth() / 2, canvas.getHeight()
				/ 8
				* 3 + progressPaint.getTextSize() / 3, progressPaint);
		Rect textBounds =new  Rect();
		Rect percentBounds = new Rect();
		progressPaint.getTextBounds(text, 0, text.length(), textBounds);
		// The digits are measured before the text size shrinks to 4/7. The "%" is then placed 5 px
		// right of the digits' right edge.
		progressPaint.setTextSize(textSize*4/7);
		progressPaint.getTextBounds("%", 0, 1, percentBounds);
		
		canvas.drawText("%", canvas.getWidth() / 2 + textBounds.width() / 2
				+ 5 + percentBounds.width() / 2, canvas.getHeight() / 8 * 3
				- textBounds.height() / 2 + percentBounds.height() - 1, progressPaint);
	}

	public void setPercent(float percent) {
		// The animator calls this on every frame.
		setRatio(percent);
		invalidate();
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
}
