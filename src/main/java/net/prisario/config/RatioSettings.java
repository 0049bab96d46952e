/*
 * Cycles a shared static ratio and reports the new value through a RatioCallback.
 */
package net.prisario.config;

/**
 * The aspect ratio of the picture: 0 full screen, 1 the 3:4 frame, 2 square.
 */
public class RatioSettings {

	public static int ratio = 0;

	/**
	 * Steps full, rect, square and back to full, and calls the matching method.
	 */
	public static void nextRatio(RatioCallback callback) {
		// From 2 it wraps to 0; drawPicture reads ratio at capture time.
		ratio = (ratio + 1) % 3;
		switch (ratio) {
		case 1:
			callback.onRect();
			break;
		case 2:
			callback.onSquare();
			break;
		default:
			callback.onFull();
			break;
		}
	}
}
