/*
 * Setters ignore values, returning this.
 */
package com.prisario.appwall;

/**
 * Stand-in for the ad wall's settings, which the stand-in wall has no use for.
 */
public class AppWallConfig {

	public AppWallConfig setAutoShow(boolean autoShow) {
		return this;
	}

	public AppWallConfig setStyle(int style) {
		return this;
	}

	public AppWallConfig setDebug(boolean debug) {
		return this;
	}
}
