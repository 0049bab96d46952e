/*
 * init ignores its config; show only logs.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad wall service, which is not rebuilt here. It knows no apps, so it counts none
 * and its wall opens nothing.
 */
public class AppWall {

	public static void init(Context context, AppWallConfig config) {
	}

	public static String getNewAppCount(Context context) {
		return "0";
	}

	public static void show(Activity activity) {
		Log.i("AppWall", "stand-in: no app wall to show");
	}
}
