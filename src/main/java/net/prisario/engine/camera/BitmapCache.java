/*
 * Keeps bitmaps in a static map by key; a put replaces the earlier bitmap under that key, and get
 * returns null for an unknown key.
 */
package net.prisario.engine.camera;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a bitmap from one screen to the next, as an intent cannot carry a large one.
 */
public class BitmapCache {

	private static final Map<String, Bitmap> bitmaps = new HashMap<>();

	public static void put(String key, Bitmap bitmap) {
		bitmaps.put(key, bitmap);
	}

	public static Bitmap get(String key) {
		return bitmaps.get(key);
	}
}
