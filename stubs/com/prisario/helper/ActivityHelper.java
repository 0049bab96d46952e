/*
 * init does nothing; exit runs its Runnable directly.
 */
package com.prisario.helper;

import android.app.Activity;

/**
 * Stand-in for the maker's screen helper, which is not rebuilt here. Leaving runs the given exit
 * at once, so Back closes the screen.
 */
public class ActivityHelper {

	private static final ActivityHelper instance = new ActivityHelper();

	public static ActivityHelper getInstance() {
		return instance;
	}

	public void init(Activity activity, int mode, int delay) {
	}

	public void exit(Activity activity, Runnable exit) {
		exit.run();
	}
}
