/*
 * Reuses SeekBar's measuring, sizing and drawing with width and height swapped and the canvas
 * turned a quarter, and can fade itself out after a delay.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.SeekBar;

/**
 * A SeekBar drawn upright, 0 at the bottom. The camera screen shows the zoom on it.
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * fillAfter keeps the bar at zero alpha after the fade even though it stays VISIBLE; show
	 * clears that animation.
	 */
	private Runnable fadeOutTask = new Runnable() {
		public void run() {
			AlphaAnimation anim = new AlphaAnimation(1f, 0f);
			anim.setDuration(500);
			anim.setFillAfter(true);
			startAnimation(anim);
		}
	};

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Makes the bar visible and, with fadeOut, fades it out two seconds after the last call.
	 */
	public void show(boolean fadeOut) {
		removeCallbacks(fadeOutTask);
		clearAnimation();
		setVisibility(View.VISIBLE);
		if (fadeOut) {
			postDelayed(fadeOutTask, 2000);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// SeekBar measures itself as if the height spec were its width, and the results are
		// swapped back so that its track runs along the view's height.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// With the rotation applied first, a drawing x of 0 lands at y = height and x = height
		// lands at y = 0, so progress grows upward.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The thumb is placed for the swapped size only when the size is set again.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
