/*
 * Turns accelerometer readings into a device angle of 0..359 and posts each one to the handler,
 * skipping readings taken while the device lies nearly flat.
 */
package net.prisario.camera.activity;

import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Reads the device's turn from the accelerometer: 0 upright, 90 with its left side up, 180 upside
 * down, 270 with its right side up. Each reading goes to the handler as a message with what 888 and
 * the angle in arg1.
 */
public class OrientationListener implements SensorEventListener {

	private Handler handler;

	public OrientationListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = -event.values[0];
		float y = -event.values[1];
		float z = -event.values[2];
		// A device lying flat has no turn to tell.
		if ((x * x + y * y) * 4 < z * z) {
			return;
		}
		// Upright, values (0, 9.8, 0) give atan2(9.8, 0) = 90° and so angle 0; values (-9.8, 0, 0)
		// give 0° and so angle 90.
		int angle = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
		// Java's % keeps the sign, so -90 needs 360 added and a second % to become 270.
		angle = (angle % 360 + 360) % 360;
		handler.obtainMessage(888, angle, 0).sendToTarget();
	}

	@Override
	public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

	}
}
