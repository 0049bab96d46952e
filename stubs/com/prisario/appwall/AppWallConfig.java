package com.prisario.appwall;

/**
 * Stand-in for the ad wall's settings; it keeps them, and the stand-in wall uses none.
 */
public class AppWallConfig {

	boolean autoShow, debug;
	int style;

	public AppWallConfig setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
		return this;
	}

	public AppWallConfig setStyle(int style) {
		this.style = style;
		return this;
	}

	public AppWallConfig setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}
}
