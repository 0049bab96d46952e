/*
 * Builds a File in a picture folder under the shared Pictures directory, named by the current
 * time, without creating the file itself.
 */
package net.prisario.engine.storage;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the pictures are saved: the app's folder under the public Pictures directory.
 */
public class FileHelper {

	/**
	 * A new, uniquely named .jpg file, or null when external storage is not mounted or the folder
	 * cannot be made.
	 */
	public static File newPictureFile() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "HDcamera");
		// An existing folder skips mkdirs; a failed mkdirs returns null.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		// Uses millisecond time with Locale.US, so the digits stay ASCII whatever the device's
		// locale.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return new File(dir, "IMG_" + name + ".jpg");
	}
}
