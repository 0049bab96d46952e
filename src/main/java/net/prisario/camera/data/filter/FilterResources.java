/*
 * Maps a filter number from 0 to 24 to its label string, its tab drawable and a ColorMatrix built
 * from a five-number look. The preview renderer, the picture drawing and the filter tabs all index
 * these same arrays with FilterSettings' current filter.
 */
package net.prisario.camera.data.filter;

import android.graphics.ColorMatrix;

import com.Android.HDcamera.R;

/**
 * The 25 filters: a name, a tab image and a colour look each. Filter 0 is the original picture and
 * filter 1 the beauty filter.
 */
public class FilterResources {

	/**
	 * NAMES, IMAGES and LOOKS are read at the same index, so adding, removing or moving an entry
	 * must change all three together. The count of 25 is also the modulus in SwitchGLSurfaceView's
	 * swipe.
	 */
	private static final int[] NAMES = {
			R.string.filter_original,
			R.string.filter_beauty,
			R.string.filter_mono,
			R.string.filter_sepia,
			R.string.filter_warm,
			R.string.filter_cool,
			R.string.filter_vivid,
			R.string.filter_faded,
			R.string.filter_noir,
			R.string.filter_dawn,
			R.string.filter_forest,
			R.string.filter_ocean,
			R.string.filter_sunset,
			R.string.filter_lemon,
			R.string.filter_rose,
			R.string.filter_lavender,
			R.string.filter_bright,
			R.string.filter_dusk,
			R.string.filter_vintage,
			R.string.filter_mint,
			R.string.filter_film,
			R.string.filter_gold,
			R.string.filter_ice,
			R.string.filter_retro,
			R.string.filter_aqua,
	};

	private static final int[] IMAGES = {
			R.drawable.filter_original,
			R.drawable.filter_beauty,
			R.drawable.filter_mono,
			R.drawable.filter_sepia,
			R.drawable.filter_warm,
			R.drawable.filter_cool,
			R.drawable.filter_vivid,
			R.drawable.filter_faded,
			R.drawable.filter_noir,
			R.drawable.filter_dawn,
			R.drawable.filter_forest,
			R.drawable.filter_ocean,
			R.drawable.filter_sunset,
			R.drawable.filter_lemon,
			R.drawable.filter_rose,
			R.drawable.filter_lavender,
			R.drawable.filter_bright,
			R.drawable.filter_dusk,
			R.drawable.filter_vintage,
			R.drawable.filter_mint,
			R.drawable.filter_film,
			R.drawable.filter_gold,
			R.drawable.filter_ice,
			R.drawable.filter_retro,
			R.drawable.filter_aqua,
	};

	/**
	 * Each look is saturation, then red, green and blue scales, then an offset added to all three.
	 */
	private static final float[][] LOOKS = {
			{ 1f, 1f, 1f, 1f, 0f }, // Original
			{ 0.9f, 1.08f, 1.05f, 1.02f, 12f }, // Beauty
			{ 0f, 1f, 1f, 1f, 0f }, // Mono
			{ 0f, 1.07f, 0.86f, 0.62f, 10f }, // Sepia
			{ 1.1f, 1.15f, 1f, 0.8f, 0f }, // Warm
			{ 1f, 0.85f, 1f, 1.2f, 0f }, // Cool
			{ 1.8f, 1f, 1f, 1f, 0f }, // Vivid
			{ 0.5f, 0.85f, 0.85f, 0.85f, 40f }, // Faded
			{ 0f, 1.4f, 1.4f, 1.4f, -50f }, // Noir
			{ 1f, 1.15f, 0.95f, 1.05f, 10f }, // Dawn
			{ 1f, 0.9f, 1.15f, 0.9f, 0f }, // Forest
			{ 1.2f, 0.7f, 1f, 1.25f, 0f }, // Ocean
			{ 1.3f, 1.25f, 0.95f, 0.7f, 0f }, // Sunset
			{ 1f, 1.1f, 1.1f, 0.7f, 10f }, // Lemon
			{ 0.8f, 1.2f, 0.9f, 1f, 15f }, // Rose
			{ 0.8f, 1.05f, 0.85f, 1.2f, 10f }, // Lavender
			{ 1f, 1.2f, 1.2f, 1.2f, 20f }, // Bright
			{ 1f, 0.75f, 0.75f, 0.8f, 0f }, // Dusk
			{ 0.6f, 1.1f, 0.95f, 0.75f, 25f }, // Vintage
			{ 0.7f, 0.85f, 1.1f, 1f, 20f }, // Mint
			{ 0.8f, 1.05f, 1f, 0.9f, -10f }, // Film
			{ 0.5f, 1.2f, 1.05f, 0.6f, 0f }, // Gold
			{ 0.3f, 0.9f, 1f, 1.2f, 25f }, // Ice
			{ 1.4f, 1.1f, 0.9f, 0.8f, -15f }, // Retro
			{ 1f, 0.6f, 1.1f, 1.1f, 0f }, // Aqua
	};

	/**
	 * There is no range check: a number outside 0..24 throws ArrayIndexOutOfBoundsException.
	 */
	public static int getNameRes(int filter) {
		return NAMES[filter];
	}

	public static int getImageRes(int filter) {
		return IMAGES[filter];
	}

	/**
	 * The filter's colour transform, which the preview's shader and the picture both apply.
	 */
	public static ColorMatrix getColorMatrix(int filter) {
		float[] look = LOOKS[filter];
		// A new matrix is made on each call, so a caller may change the one it gets.
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 turns every pixel grey, 1 leaves the colour as it is, and values above 1
		// strengthen it.
		matrix.setSaturation(look[0]);
		// postConcat applies the scale and offset after the saturation step. For Sepia, a grey
		// level of 100 becomes red 107 + 10 = 117, green 86 + 10 = 96 and blue 62 + 10 = 72, with
		// alpha unchanged. The offset is on the 0..255 scale, which CameraRenderer divides by 255.
		matrix.postConcat(new ColorMatrix(new float[] {
				look[1], 0, 0, 0, look[4],
				0, look[2], 0, 0, look[4],
				0, 0, look[3], 0, look[4],
				0, 0, 0, 1, 0 }));
		return matrix;
	}
}
