/*
 * Drops its listener; registering does nothing.
 */
package com.prisario.appwall;

import android.content.Context;

/**
 * Stand-in for the ad wall's count watcher. The stand-in's count never changes, so it never calls
 * its listener.
 */
public class AppCountObserver {

	public interface OnCountChangedListener {
		void onCountChanged(String count);
	}

	public AppCountObserver(OnCountChangedListener listener) {
	}

	public void register(Context context) {
	}

	public void unregister(Context context) {
	}
}
