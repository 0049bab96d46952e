/*
 * Holds static, shared ids; every CameraEngine constructor resets both to -1 and fills them again.
 */
package net.prisario.engine.camera;

/**
 * The ids of the first back-facing and front-facing cameras, -1 where there is none. CameraEngine
 * finds them when it is made.
 */
public class CameraInfo {

	public static int backCameraId = -1;
	public static int frontCameraId = -1;
}
