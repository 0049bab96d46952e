/*
 * Captures the display's pixel width and height once when the process starts and serves them
 * through static getters for the camera screen's covers.
 */
package net.prisario.camera;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * The application. It records the screen size in pixels at start, which the camera screen uses for
 * its ratio covers.
 */
public class App extends Application {

	/**
	 * Both are 0 until onCreate has run.
	 */
	private static int screenWidth, screenHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}
}
