/*
 * Both lifecycle hooks are empty.
 */
package com.stats.agent;

import android.content.Context;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it records nothing.
 */
public class StatsAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
