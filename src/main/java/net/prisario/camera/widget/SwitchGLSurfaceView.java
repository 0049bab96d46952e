/*
 * Turns a horizontal swipe on the camera preview into a one-step filter change, a redraw and a
 * listener call.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.prisario.config.FilterSettings;

/**
 * The camera preview. A horizontal swipe across it steps to the next filter (leftwards) or the
 * previous one (rightwards) of the 25, wrapping round.
 */
public class SwitchGLSurfaceView extends GLSurfaceView {

	public interface OnSwitchFilterListener {
		void onSwitchFilter();
	}

	private OnSwitchFilterListener switchFilterListener;
	/**
	 * These hold the raw screen position of the last ACTION_DOWN, which ACTION_UP compares
	 * against.
	 */
	private float downX, downY;

	public SwitchGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwitchFilter(OnSwitchFilterListener listener) {
		switchFilterListener = listener;
	}

	/**
	 * The swipe is read here, before the screen's OnTouchListener takes every touch for zoom.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getRawX() - downX;
			// A swipe must cover more than a fifth of the width and move further across than down;
			// on a 500 px view, 250 px leftwards with 10 px of drift counts.
			if (Math.abs(dx) > getWidth() / 5 && Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
				// Adding 24 instead of subtracting 1 keeps the sum non-negative: from 0 a
				// rightward swipe gives 24, and from 24 a leftward one gives 0.
				FilterSettings.setFilter((FilterSettings.getFilter() + (dx < 0 ? 1 : 24)) % 25);
				requestRender();
				if (switchFilterListener != null) {
					switchFilterListener.onSwitchFilter();
				}
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
