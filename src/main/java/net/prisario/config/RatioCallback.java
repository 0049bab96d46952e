/*
 * Exactly one method runs per step, for ratio 2, 1 or 0 respectively.
 */
package net.prisario.config;

/**
 * Told which aspect ratio RatioSettings.nextRatio stepped to.
 */
public interface RatioCallback {

	void onSquare();

	void onRect();

	void onFull();
}
