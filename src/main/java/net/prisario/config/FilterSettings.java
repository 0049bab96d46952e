/*
 * Holds the current filter number, the vignette and lens blur switches and the blur level in
 * static fields. The renderer, the picture drawing and the swipe view all read and write these
 * fields.
 */
package net.prisario.config;

import android.content.Context;

/**
 * The effects that the preview and the picture are drawn with. Like RatioSettings it is static, so
 * the renderer and the capture read the same values.
 */
public class FilterSettings {

	private static int filter;
	private static boolean vignetteEnabled;
	private static boolean lensBlurEnabled;
	private static int lensBlurLevel;

	/**
	 * Resets to filter 0 with both effects off and the low blur level.
	 */
	public static void init(Context context) {
		applyFilter(context, 0, false, false);
		lensBlurLevel = 0;
	}

	public static void applyFilter(Context context, int filter, boolean vignette, boolean lensBlur) {
		setFilter(filter);
		setVignetteEnabled(vignette);
		setLensBlurEnabled(lensBlur);
	}

	public static int getFilter() {
		return filter;
	}

	/**
	 * There is no range check; FilterResources indexes its arrays with this value, so only 0..24
	 * works.
	 */
	public static void setFilter(int filter) {
		FilterSettings.filter = filter;
	}

	public static boolean isVignetteEnabled() {
		return vignetteEnabled;
	}

	public static void setVignetteEnabled(boolean enabled) {
		vignetteEnabled = enabled;
	}

	public static boolean isLensBlurEnabled() {
		return lensBlurEnabled;
	}

	public static void setLensBlurEnabled(boolean enabled) {
		lensBlurEnabled = enabled;
	}

	/**
	 * 0 is low and 1 is high.
	 */
	public static int getLensBlurLevel() {
		return lensBlurLevel;
	}

	/**
	 * Readers treat only 1 as high; any other value gives the low blur.
	 */
	public static void setLensBlurLevel(int level) {
		lensBlurLevel = level;
	}
}
